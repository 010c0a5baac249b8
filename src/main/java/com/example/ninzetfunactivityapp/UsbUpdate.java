/*
 * Finds an attached USB device matching one of four product/vendor id pairs and opens its
 * printer-class interface for bulk transfers. Openusb scans the device list. It calls setDevice
 * directly when permission is held; otherwise it asks for permission, and mUsbReceiver calls
 * setDevice once permission is granted. setDevice picks a bulk OUT and a bulk IN endpoint and
 * claims the interface. It reports each outcome to the activity's handler: what 0x63 means opened,
 * 0x62 means open failed, 0x61 means no printer interface or the model is not supported.
 * sendCommand and readCommand share mConnection and the endpoints, so they do nothing useful until
 * setDevice has succeeded; Closeusb releases the connection.
 */
package com.example.ninzetfunactivityapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;

public class UsbUpdate {

   private UsbManager        mUsbManager;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private static final String TAG = "UsbAdmin";
	private static PendingIntent mPermissionIntent = null;
	public String mUsbPID = null;
	public String mUsbVID = null;
	private LableDownLayout activity;

	  
	 private UsbDeviceConnection       mConnection;   
	    private UsbDevice                 mDevice;   
	    private UsbEndpoint   mUsbEpIn;   
	    private UsbEndpoint   mUsbEpOut;  
  
	    /**
	     * Handles the answer to requestPermission from Openusb. A grant for a known device
	     * continues into setDevice. A grant with no device closes any connection and clears
	     * mDevice. A denial is only logged.
	     */
	    final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {   
	       public void onReceive(Context context, Intent intent) {        	
	            String action = intent.getAction();   
	           if (ACTION_USB_PERMISSION.equals(action)) {   
	               synchronized (this) {   
	                   UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);   
	                   if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                       if(device != null){     
	                          //call method to set up device communication     
	                          setDevice(device);   
	                       }else {   
	                    		Closeusb();
	                           mDevice = device;   
	                       }   
	                   } else {   
	                       Log.d(TAG, "permission denied for device " + device);   
	                   }   
	              }   
	            }   
	        }   
	   };   
    
       public UsbUpdate(LableDownLayout context) {  
           mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);   
           // The broadcast this intent produces is delivered to mUsbReceiver through the filter
           // registered just below, which ties permission results back to this instance.
           mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);   
           IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);   
           context.registerReceiver(mUsbReceiver, filter);

          activity = context;
        }
     //为了获取USB设备的接口、节点、通道等信息
      private void setDevice(UsbDevice device) {  
       // Returns without touching mDevice, mConnection or the ids, so a null device leaves the
       // previous state in place.
       if (device == null) {
           return;
       }
       UsbInterface intf = null;
       UsbEndpoint ep = null;
       int InterfaceCount = device.getInterfaceCount();
       
       Log.i(TAG,"1----注意观察升级的时候有没有再次到这里----SETUSB启动");
        //只处理支持的打印设备
        if(device!=null&&((device.getProductId() == 0x0621 && device.getVendorId() == 0x28E9 )||
                (device.getProductId() == 0x0122 && device.getVendorId() == 0x09C6 )||
                (device.getProductId() == 0x0222 && device.getVendorId() == 0x09C6)||
                (device.getProductId() == 0x55A2 && device.getVendorId() == 0x19F9)
                ))
        {   
            mUsbPID = String.valueOf(device.getProductId());
            mUsbVID = String.valueOf(device.getVendorId());
           mDevice = device;   
           int j;
           // Stops at the first printer-class interface that has a bulk OUT endpoint; the inner
           // break leaves k below the endpoint count, which triggers the outer break.
           for (j=0; j<InterfaceCount; j++) {
               intf = device.getInterface(j);
               Log.i(TAG,"接口是:" + j + "类是:" + intf.getInterfaceClass());
               if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                   int UsbEndpointCount = intf.getEndpointCount();
                   int k;
                   for (k=0; k<UsbEndpointCount; k++) {
                       ep = intf.getEndpoint(k);
                       Log.i(TAG,"端点是:" + k + "方向是:" + ep.getDirection() + "类型是:" + ep.getType());
                       if ((ep.getDirection() == UsbConstants.USB_DIR_OUT)
                               && (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                           Log.i(TAG,"接口是:" + j + "端点是:" + k);
                           break;
                       }
                   }
                   if (k != UsbEndpointCount) {
                       break;
                   }
               }
           }   
           //如果搜不到接口，就返回
           if(j == InterfaceCount){
               // j reaching InterfaceCount means no interface qualified. mDevice and the ids are
               // already set, so GetUsbStatus will report a device that is not a printer.
               Log.i(TAG,"没有打印机接口");
        	   		Message msg = new Message();
        	  		msg.what = 0x61;
        	  		msg.obj  = "没有打印机接口" ;
        	  		activity.handler.sendMessage(msg); 
               return;
           }
           if(mDevice != null&&((device.getProductId() == 0x0621 && device.getVendorId() == 0x28E9 )||
			   (device.getProductId() == 0x0122 && device.getVendorId() == 0x09C6 )||
			   (device.getProductId() == 0x0222 && device.getVendorId() == 0x09C6 )||
			   (device.getProductId() == 0x55A2 && device.getVendorId() == 0x19F9)
			   ))   
           {   
               if (intf != null) {   
                   mUsbEpOut = ep; // Out endpoint   
                   // Takes a bulk IN endpoint from the same interface; if several qualify, the
                   // last one wins. mUsbEpIn stays as before if none is found, and readCommand
                   // then works with that value.
                   for (int k = 0; k < intf.getEndpointCount(); k++) { // In endpoint   
                       if (intf.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN
                               && intf.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                           mUsbEpIn = intf.getEndpoint(k);   
                       }   
                   }   
               }   
               if (device != null) {     
                    // Drops any earlier connection first, so when Openusb finds several matching
                    // devices, the last one opened successfully is the one kept.
                    Closeusb();
                    UsbDeviceConnection connection = mUsbManager.openDevice(device);   
                    // Passing true to claimInterface forces the claim, detaching any kernel driver
                    // bound to the interface. Without a claimed interface, bulk transfers are not
                    // allowed, so a failed claim counts as a failed open.
                    if (connection != null && connection.claimInterface(intf, true)) {   
                        Log.i(TAG,"打开成功！ ");   
                       mConnection = connection;   
                        //打开后通知界面
                	   	Message msg = new Message();
                	  	msg.what = 0x63;
                	  	msg.obj  = "打开成功" ;
                	  	activity.handler.sendMessage(msg); 
                    }   
                    else    
                    {  
                   	 	if (connection != null) connection.close();
                   	 	mConnection = null;
                   		Message msg = new Message();
                  		msg.what = 0x62;
                  		msg.obj  = "打开失败" ;
                  		activity.handler.sendMessage(msg);
                   		Log.i(TAG,"打开失败！ ");   
                   	
                    }   
               }   
           }else{

               mUsbPID = String.valueOf(device.getProductId());
               mUsbVID = String.valueOf(device.getVendorId());
               
        	   	 	Log.i(TAG,"不是指定打印机品牌");
       	  		Message msg = new Message();
       	  		msg.what = 0x61;
       	  		msg.obj  = "打印机型号不对" ;
       	  		activity.handler.sendMessage(msg); 
           }   
       }else{
           // Ids are still recorded for an unsupported device, so UpgradeFile's id comparisons
           // always see the last device that setDevice examined.
           mUsbPID = String.valueOf(device.getProductId());
           mUsbVID = String.valueOf(device.getVendorId());
           Log.i(TAG,"不是指定打印机品牌");
           Message msg = new Message();
           msg.what = 0x61;
           msg.obj  = "打印机型号不对" ;
           activity.handler.sendMessage(msg);
       }
   }
      //查询现场设备，判断是否有适合的设备进行连接
     public void Openusb(){
  	   
  	   // Only devices in the supported id list are considered; each one is either set up now or
  	   // left waiting for the permission broadcast.
  	   HashMap<String, UsbDevice> deviceHashMap;   
  	   Collection<UsbDevice> deviceCollection;

  	  deviceHashMap = mUsbManager.getDeviceList();   
  	  deviceCollection = deviceHashMap.values();

  	   if(deviceHashMap!=null)
  	   {
   	        for (UsbDevice usbDevice : deviceCollection) {     

   	    	   if(usbDevice!=null&&((usbDevice.getProductId() == 0x0621 && usbDevice.getVendorId() == 0x28E9 )||
   	    			   (usbDevice.getProductId() == 0x0122 && usbDevice.getVendorId() == 0x09C6 )||
   	    			   (usbDevice.getProductId() == 0x0222 && usbDevice.getVendorId() == 0x09C6 )||
   	    			   (usbDevice.getProductId() == 0x55A2 && usbDevice.getVendorId() == 0x19F9)
   	    	   ))
   	    	   {
   	        	   if(mUsbManager.hasPermission(usbDevice)){   
   	                 //if has permission, then we can set up connection directly   
   	        		   Log.i(TAG,"有权限可以进行设置连接");   
   	        		   setDevice(usbDevice);        		   
   	        	 }else{ 
   	        		 Log.i(TAG,"平台没有给权限，需要申请，如果没有弹窗提示，说明平台做了不弹窗设置");   
   	                 // Returns at once; the result arrives later in mUsbReceiver, so the
   	                 // connection is not open when Openusb returns.
   	                 mUsbManager.requestPermission(usbDevice, mPermissionIntent);   
   	        		 Log.i(TAG,"requestPermission已申请"+(usbDevice));   
   	        	 }         
   	    	  }     
   	        }   
  	   }else
  	   { 
  		   Log.i(TAG,"请连接USB");
  	   }
   }   
   
   public void Closeusb(){
	   if(mConnection != null) {
		   mConnection.close();
		   mConnection = null;
	   }
   }
   
   public String GetUsbStatus(boolean Language){
	   // Language true selects the Chinese messages. A device with no connection is reported as
	   // not being a printer.
	   if(mDevice == null)
	   {
		   if(Language)
		   	   return "没有Usb设备！";
		   else
			   return "No Usb Device!";
	   }
	   else
	   {  
		   if(mConnection == null)
		   {
			   if(Language)
			   	   return "Usb设备不是打印机！";
			   else
				   return "Usb device is not a printer!";
		   }	   
		   else
		   {
			   if(Language)
			   	   return "Usb打印机打开成功！";
			   else
				   return "Usb Printer Open success！";
		   }
	   }
   }

   public boolean GetUsbStatus(){
	   if(null == mConnection){
		   return false;
	   }else{
		   return true;
	   }
   }

	//如果传输的数据是十六进制数据，适合转成字节数组发送
   public boolean sendCommand(byte[] Content, int timeout){
	   // The lock on this instance serialises writes with readCommand. Without a connection len
	   // stays -1, so the result is false.
	   synchronized (this) {   
		   int len = -1;
		   boolean Result;
		   if(mConnection != null) {    
			   len = mConnection.bulkTransfer(mUsbEpOut, Content, Content.length, timeout);
		   }            
		   if(len < 0)
		   {   
			   Result =false; 
			   Log.i(TAG,"发送失败！ " + len); 
		   }else{
			   Result = true; 
			   Log.i(TAG,"发送" + len+"字节数据");   
		   }
		   return Result;
	   }   
   }
	//接收返回数据的函数
   public byte[] readCommand(int timeout) {   
            // The buffer is one max-size packet of the IN endpoint, or empty when no IN endpoint
            // was found.
            int inMax = mUsbEpIn == null ? 0 : mUsbEpIn.getMaxPacketSize();
            byte[] data = new byte[inMax];   
            int len = -1;   
            synchronized (this) {   
                // Tries at most twice and stops at the first transfer that does not return an
                // error, including one of zero bytes.
                for (int i=0; i<2; i++) {   
                    if(mConnection != null) {   
                        len = mConnection.bulkTransfer(mUsbEpIn, data, data.length, timeout);   
                    }   
                    if(len < 0) {   
                        Log.i(TAG,"接收失败！ " + len);   
                    } else {   
                            try {
                                Log.i(TAG,"接收" + len+"字节数据");
                                Log.i(TAG,"收到数据："+new String(data,"UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        break;   
                    }   
                }  
            }   
       // Copies only the bytes actually received, e.g. 5 bytes into a 64-byte buffer gives a
       // 5-byte array.
       if(len>0){
           byte[] res = new byte[len];
           for (int i = 0; i < len; i++) {
               res[i] = data[i];
           }
           return res;
       }else{
           // Both failure and an empty reply come back as the single byte 87, so callers cannot
           // tell them apart from a genuine one-byte 'W' response.
           byte[] res = new byte[1];
           res[0] = 87;    //W
           return res;
       }

	}
}
