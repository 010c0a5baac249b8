/*
 * Parses an upgrade image laid out as a 32-byte header, a 32-byte info block and a body, and
 * checks the info block and the body against two CRC16 values stored big-endian in header bytes 4
 * to 7. Either constructor reads everything once, keeps the four version bytes and sets
 * DataCheckOK, which CheckFile turns into a message. After that, ReadHeader, ReadInfo and ReadData
 * hand out pieces by offset, each starting with reset() so offsets count from the stream's marked
 * start. Every such call adds its length to _iTotalSize, which GetProcess and GetSize report, and
 * Close releases the stream.
 */
package com.example.ninzetfunactivityapp;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ManUpgradeFile {
    static final int c_iHeaderSize = 32;
    static final int c_iFileInfoSize = 32;
    /**
     * Chunk length for ReadData; chunk n starts at n * 256 + 64, just past the header and info
     * block.
     */
    static final int c_iSize = 256;
    private MainActivity _VIDLog;
    String _strFileName = "";
    CountingInputStream _dataFileStream = null;
    /**
     * Counts bytes handed out by the Read methods, not bytes left; it only grows, so reading the
     * same part twice counts it twice.
     */
    int _iTotalSize = 0;
    public byte ProductVersion;
    public byte HardVersion;
    public byte SoftVersion;
    public byte ToolVersion;
    /**
     * CheckValueInfo and CheckValueData hold the stored CRCs in the range 0 to 0xFFFF, compared
     * against freshly computed ones in the constructors.
     */
    private int CheckValueInfo;
    private int CheckValueData;
    //升级文件的结构：前32个字节为文件头，之后32个字节为文件信息，再往后为文件体，信息和文件体分别使用CRC16进行校验
    /*****************
    1)	文件头
    byte	ProductVer 产品序列
    byte	HardwareVer 硬件版本
    byte	SoftwareVer　　软件版本
    byte	UpdateFileMadeToolVer 升级工具版本
    byte	CheckInfo_H S16 对文件信息数据的校验值（即第33至64字节）的高字节
    byte	CheckInfo L S16 对文件信息数据的校验值（即第33至64字节）的低字节
    byte	CheckData_H S16 对剩余文件的校验值（即第65字节开始）的高字节
    byte	CheckData_L S16 对剩余文件的校验值（即第65字节开始）的低字节
    //**************/
    private byte DataCheckOK = 1;

    /**
     * Expects reset() on the given stream to return to the first header byte, since every offset
     * below counts from there; any exception is only printed, leaving DataCheckOK at its initial 1
     * so CheckFile reports a failure.
     */
    public ManUpgradeFile(CountingInputStream stream) {
        try {
            Log.e("UpgradeFile","11111111111111111111111111");
            _dataFileStream = stream;
            Log.e("UpgradeFile","22222222222222222222222222");
            byte[] caHeader = new byte[c_iHeaderSize];
            _dataFileStream.reset();
            _dataFileStream.read(caHeader, 0, c_iHeaderSize);

            ProductVersion = caHeader[0];
            HardVersion = caHeader[1];
            SoftVersion = caHeader[2];
            ToolVersion = caHeader[3];
            // Masking each byte with 0xff stops sign extension: bytes 0x9A and 0x3C give 0x9A3C,
            // while an unmasked 0x9A would turn the result negative.
            CheckValueInfo = (((caHeader[4] & 0xff) << 8) | (caHeader[5] & 0xff));
            CheckValueInfo &= 0xffff;
            CheckValueData = (((caHeader[6] & 0xff) << 8) | (caHeader[7] & 0xff));
            CheckValueData &= 0xffff;
            byte[] caInfo = new byte[c_iFileInfoSize];
            _dataFileStream.reset();
            _dataFileStream.skip(c_iFileInfoSize);
            _dataFileStream.read(caInfo, 0, c_iFileInfoSize);
            _dataFileStream.reset();
            // The body is everything after the first 64 bytes; for a 1,088-byte file iSize is
            // 1,024.
            int iSize = _dataFileStream.getTotalSize() - c_iHeaderSize - c_iFileInfoSize;
            byte[] data = new byte[iSize];
            _dataFileStream.skip(c_iHeaderSize + c_iFileInfoSize);
            _dataFileStream.read(data, 0, iSize);
            int checkCRCInfo = CRC16.calcCrc16(caInfo);
            int checkCRCData = CRC16.calcCrc16(data);
            // Any mismatch sets 1, meaning failed; only both CRCs matching sets 0.
            if ((checkCRCInfo & 0xffff) != CheckValueInfo || CheckValueData != (checkCRCData & 0xffff)) {
                DataCheckOK = 1;
            } else {
                DataCheckOK = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file itself and marks its start with a limit of the whole size, so the later
     * reset() calls can return to byte 0 from anywhere in the file.
     */
    public ManUpgradeFile(String strFileName) {
        _strFileName = strFileName;
        try {
            CountingInputStream stream = new CountingInputStream(
                new BufferedInputStream(new FileInputStream(_strFileName)));
            _dataFileStream = stream;
            // 这里做的操作：得到stream流中的标记位置，最终还是要返回到原来的位置
            stream.mark(stream.getTotalSize());
            byte[] caHeader = new byte[c_iHeaderSize];
            _dataFileStream.reset();
            _dataFileStream.read(caHeader, 0, c_iHeaderSize);

            ProductVersion = caHeader[0];
            HardVersion = caHeader[1];
            SoftVersion = caHeader[2];
            ToolVersion = caHeader[3];

            CheckValueInfo = (((caHeader[4] & 0xff) << 8) | (caHeader[5] & 0xff));
            CheckValueInfo &= 0xffff;
            CheckValueData = (((caHeader[6] & 0xff) << 8) | (caHeader[7] & 0xff));
            CheckValueData &= 0xffff;
            byte[] caInfo = new byte[c_iFileInfoSize];
            _dataFileStream.reset();
            _dataFileStream.skip(c_iFileInfoSize);
            _dataFileStream.read(caInfo, 0, c_iFileInfoSize);
            _dataFileStream.reset();
            int iSize = _dataFileStream.getTotalSize() - c_iHeaderSize - c_iFileInfoSize;
            byte[] data = new byte[iSize];
            _dataFileStream.skip(c_iHeaderSize + c_iFileInfoSize);
            _dataFileStream.read(data, 0, iSize);
            int checkCRCInfo = CRC16.calcCrc16(caInfo);
            int checkCRCData = CRC16.calcCrc16(data);
            if ((checkCRCInfo & 0xffff) != CheckValueInfo
                || CheckValueData != (checkCRCData & 0xffff)) {
                DataCheckOK = 1;
            } else {
                DataCheckOK = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the byte at offset 8, the first one after the version and CRC fields, then rewinds and
     * skips to the position getCount() gave, so the caller's place in the stream is kept.
     */
    int GetKind() throws IOException {
        long lPos = _dataFileStream.getCount();
        _dataFileStream.reset();
        _dataFileStream.skip(8);
        int iKind = _dataFileStream.read();
        _dataFileStream.reset();
        _dataFileStream.skip(lPos);
        return iKind;
    }

    public String CheckFile() {
        if (DataCheckOK != 0) {
            return "升级文件检查失败，文件校验错误！";
        } else {
            return String.format(
                "升级文件检查通过，产品序列：%d ，硬件版本：%d ，软件版本：%d ，升级工具版本：%d",
                ProductVersion, HardVersion, SoftVersion, ToolVersion);
        }
    }

    /**
     * Returns the info block at offsets 32 to 63 and adds 32 to _iTotalSize.
     */
    byte[] ReadInfo() throws IOException {
        _dataFileStream.reset();
        _dataFileStream.skip(c_iHeaderSize);
        byte[] data = new byte[c_iFileInfoSize];
        _dataFileStream.read(data, 0, c_iFileInfoSize);
        _iTotalSize += c_iFileInfoSize;
        return data;
    }

    /**
     * Chunk iIndex starts at iIndex * 256 + 64, so index 2 starts at 576; null once that offset
     * reaches the total size marks the end. The last chunk stays 256 long, with positions read
     * leaves unfilled kept zero, and still counts a full 256 toward _iTotalSize.
     */
    byte[] ReadData(int iIndex) throws IOException {
        long lPos = iIndex * c_iSize + c_iHeaderSize + c_iFileInfoSize;
        _dataFileStream.reset();
        if (lPos >= _dataFileStream.getTotalSize()) {
            return null;
        }
        _dataFileStream.skip(lPos);
        byte[] data = new byte[c_iSize];
        _dataFileStream.read(data, 0, c_iSize);
        _iTotalSize += c_iSize;
        return data;
    }

    byte[] ReadHeader() throws IOException {
        _dataFileStream.reset();
        byte[] data = new byte[c_iHeaderSize];
        _dataFileStream.read(data, 0, c_iHeaderSize);
        _iTotalSize += c_iHeaderSize;
        return data;
    }

    void Close() throws IOException {
        _dataFileStream.close();
    }

    /**
     * Percent of getTotalSize() handed out so far: 5,000 of 10,000 gives 50. Anything from 98 up,
     * including values above 100 from a padded last chunk, is reported as 100.
     */
    public int GetProcess() {
        int iPercent = _iTotalSize * 100 / _dataFileStream.getTotalSize();
        if (iPercent >= 98) {
            return 100;
        }
        return iPercent;
    }

    String GetSize() {
        return String.valueOf(_iTotalSize);
    }
}
