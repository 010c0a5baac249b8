#!/usr/bin/env bash
# Run by Maven (generate-sources). Merges the app's res/ with each unpacked AAR's through Debian's
# aapt, makes R for the app and for every library package, writes the resource apk and the
# test_config.properties Robolectric reads, and puts the AARs' classes.jar on the class path.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aapt-res
S=(); P=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar) && d=$T/aars/$n
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ "$n" = material ] && continue  # only its NavigationView class is named, for compiling
  if [ -d "$d/res" ]; then
    rm -rf "$T/aapt-res/$n" && cp -r "$d/res" "$T/aapt-res/$n"
    # aapt1 rejects <id name="x"/>
    find "$T/aapt-res/$n" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$T/aapt-res/$n")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.ninzetfunactivityapp
PROPS
