/*
 * Pushes an upgrade file to a device over the USB link reached through the layout's mUsbUpdate, on
 * its own thread, logging progress to that layout. Once start() runs it, UpgradeARM runs five
 * steps in a fixed order: read the device's versions, compare them with the file, erase, download
 * header, info and data blocks, then verify. Each step returns false on a bad or missing reply,
 * and the chain stops there. _deviceInfo is the state shared between the query step and the check
 * step.
 */
package com.example.ninzetfunactivityapp;

public class UpdateARM extends Thread{
	/**
	 * Serves two roles: it takes every log line, and its mUsbUpdate carries every command and
	 * reply.
	 */
	private LableDownLayout _frmLog;
	private UpgradeFile _fileUpgrade;
	/**
	 * Replaced with a new object on each GetUpgradeInfo call, and read by UpgradeCheck, so the
	 * query step must run before the check.
	 */
	public DeviceInfo _deviceInfo;
	
	public UpdateARM(LableDownLayout _frm, UpgradeFile fileUpgrade){
		this._frmLog = _frm;
		this._fileUpgrade = fileUpgrade;
	}
	
	//Run the upgrade steps in order, stopping at the first failure
	private void UpgradeARM(){
	   boolean bRet =  GetUpgradeInfo();
	   if(bRet == false) return;
	   
	   bRet = UpgradeCheck();
	   if(bRet == false) return;
	   
	   bRet = EraseFlash();
	   if(bRet == false) return;
	   
	   bRet = DownloadFile();
	   if(bRet == false) return;
	   
	   bRet = CheckFlash();
	   if(bRet == false) return;
	   
	   // Reached only when all five steps return true; this is the only place the USB link is
	   // closed.
	   _frmLog.AddLog("\u5347\u7ea7\u5b8c\u6210\uff01\r\n");
	    _frmLog.mUsbUpdate.Closeusb();
	   
	}
	
	//Query product, hardware, software and tool versions from the device
	private boolean GetUpgradeInfo(){
	   _deviceInfo = new DeviceInfo();
	    if(_frmLog.mUsbUpdate.GetUsbStatus()){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				   // Every query gets a 3-byte reply: the bitwise complement of the command, the
				   // value, then 0xE0. For example, command 0x11 expects 0xEE, 0x12 expects 0xED,
				   // 0x13 expects 0xEC and 0x14 expects 0xEB.
				   _frmLog.mUsbUpdate.sendCommand(new byte[]{0x11},1000);
				   // Only this first reply is given the longer read timeout of 10000; the later
				   // queries use 1000.
				   byte[]  caReadBack = _frmLog.mUsbUpdate.readCommand(10000);
				   if( caReadBack.length != 3 || caReadBack[0] != (byte)0xee || caReadBack[2] != (byte)0xe0)
					{
						_frmLog.AddLogLine("\u83b7\u53d6\u4ea7\u54c1\u4fe1\u606f\u9519\u8bef\uff01");
						return false;
					}
				   _deviceInfo.ProductVersion = caReadBack[1];

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				   _frmLog.mUsbUpdate.sendCommand(new byte[]{0x12},1000);
				   caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
				   if( caReadBack.length != 3 || caReadBack[0] != (byte)0xed || caReadBack[2] != (byte)0xe0)
					{
						_frmLog.AddLogLine("\u83b7\u53d6\u786c\u4ef6\u4fe1\u606f\u9519\u8bef\uff01");
						return false;
					}
				   _deviceInfo.HardVersion = caReadBack[1];

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				   _frmLog.mUsbUpdate.sendCommand(new byte[]{0x13},1000);
				   caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
				   if (caReadBack.length != 3 || caReadBack[0] != (byte)0xec || caReadBack[2] != (byte)0xe0)
					{
						_frmLog.AddLogLine("\u83b7\u53d6\u8f6f\u4ef6\u4fe1\u606f\u9519\u8bef\uff01");
						return false;
					}
				   _deviceInfo.SoftVersion = caReadBack[1];

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				   _frmLog.mUsbUpdate.sendCommand(new byte[]{0x14},1000);
				   caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
				   if (caReadBack.length != 3 || caReadBack[0] != (byte)0xeb || caReadBack[2] != (byte)0xe0)
					{
						_frmLog.AddLogLine("\u83b7\u53d6\u5347\u7ea7\u5de5\u5177\u4fe1\u606f\u9519\u8bef\uff01");
						return false;
					}
				   _deviceInfo.ToolVersion = caReadBack[1];
				   return true;
	   }else
	   {
		   return false;
	   }
	}
		
	//Compare the upgrade file's product, hardware and tool versions with the device
	private boolean UpgradeCheck(){
		_frmLog.AddLog("\u5f00\u59cb\u5347\u7ea7\u68c0\u67e5");
		// Product and hardware versions must match exactly.
		if (_fileUpgrade.ProductVersion != _deviceInfo.ProductVersion){
			_frmLog.AddLogLine("\u5347\u7ea7\u68c0\u67e5\u5931\u8d25\uff0c\u4ea7\u54c1\u5e8f\u5217\u4e0d\u5339\u914d");
			return false;
		}
		if (_fileUpgrade.HardVersion != _deviceInfo.HardVersion){
			_frmLog.AddLogLine("\u5347\u7ea7\u68c0\u67e5\u5931\u8d25\uff0c\u786c\u4ef6\u4e0d\u5339\u914d");
			return false;
		}
		// The file's tool version may equal or exceed the device's. For example, file 3 against
		// device 4 fails.
		if (_fileUpgrade.ToolVersion < _deviceInfo.ToolVersion){
			_frmLog.AddLogLine("\u5347\u7ea7\u68c0\u67e5\u5931\u8d25\uff0c\u5347\u7ea7\u5de5\u5177\u7248\u672c\u504f\u4f4e");
			return false;
		}
		_frmLog.AddLogLine("\u5347\u7ea7\u68c0\u67e5\u901a\u8fc7"); 
		return true;
	}
	
	//Erase the device flash

	private boolean EraseFlash(){
		_frmLog.AddLogLine("\u5f00\u59cb\u64e6\u9664...");
		if(_frmLog.mUsbUpdate.GetUsbStatus()){
				   
					   try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The bare command byte is the whole request; WaitForClient then expects 0x7F,
					// 0xE0, which is the complement of 0x80.
					_frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x80},1000);	
					
					return WaitForClient((byte) 0x80, 5,"\u64e6\u9664");
			   
		}else
		{
			return false;
		}
	}
	
	//Send header, info and data blocks of the upgrade file
		
	private boolean DownloadFile(){
		try{
			byte[] caHeader,caInfo,caData,caHeaderSendPacket,caInfoSendPacket,caDataPacket ;
			int iIndex;

	    	//Header
			_frmLog.AddLogLine("\u5199\u5165\u7a0b\u5e8f...");

			caHeader = _fileUpgrade.ReadHeader();
			// Header and info packets both carry index 1.
			caHeaderSendPacket = GenPacket((byte)0x81, 1 ,caHeader);

			if(_frmLog.mUsbUpdate.GetUsbStatus()){
						
						
						try{
				    		Thread.sleep(200);
				 		   	}catch(InterruptedException e){
				 			   
				 		   	 e.printStackTrace();
				 		   	}
				 		 // Each stage first sends its command byte alone, pauses, then sends the
				 		 // full packet built by GenPacket with the same command.
				 		 _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x81},100);
					   
					   
					   Thread.sleep(200);
					  _frmLog.mUsbUpdate.sendCommand(caHeaderSendPacket, 1000);
							
					   if (!WaitForClient((byte) 0x81, 10, "\u5199Header\u6570\u636e")){
						   return false;
					   }
					   
					   //Info
					   caInfo = _fileUpgrade.ReadInfo();
					   Thread.sleep(200);
					   caInfoSendPacket = GenPacket((byte) 0x82, 1, caInfo);
					     _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x82},100);
					   
					   
					   Thread.sleep(200);
					   _frmLog.mUsbUpdate.sendCommand(caInfoSendPacket, 1000);

					   if (!WaitForClient((byte) 0x82,10,"\u5199Info\u6570\u636e"))
					   {
						   return false;
					   }
					   
					   //Data
					  
						   iIndex = 0;
							   while(true){
								   
								   caData = _fileUpgrade.ReadData(iIndex);
								   // The loop ends normally when ReadData returns null or a block
								   // longer than UpgradeFile.c_iSize, and the method then returns
								   // true.
								   if( caData== null || caData.length> UpgradeFile.c_iSize)
									   break;
								   
								    // The block number doubles as the packet index, so blocks are
								    // numbered 0, 1, 2 and so on in send order.
								    caDataPacket = GenPacket((byte) 0x83, iIndex, caData);

								    Thread.sleep(20);
								    _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x83},100);
								 
								    
								    Thread.sleep(20);  
								    _frmLog.mUsbUpdate.sendCommand(caDataPacket, 1000);
								    
								    // Any data block the device rejects stops the download at
								    // once, with no retry.
								    if(!WaitForPrg((byte) 0x83))
								    	return false;
								    
							   iIndex++;
							  }
						
			 return true;
				  
			}else
			{
				return false;
			}
		}catch(Exception e){
			_frmLog.AddLogLine("\u5347\u7ea7\u5931\u8d25\uff01---" + e);
			return false;
		}
	}
		
	
	//Verify the written program
	private boolean CheckFlash(){
			
		_frmLog.AddLogLine("\u68c0\u9a8c\u7a0b\u5e8f...");
		if(_frmLog.mUsbUpdate.GetUsbStatus()){
				   
					   try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					_frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x84},100);	
					return WaitForClient((byte) 0x84, 10,"\u6821\u9a8c\u7a0b\u5e8f");
					
					
			   
		}else
		{
			return false;
		}
		
	}
		
	
	
	//Build packet: command, 2-byte index, length, data, XOR check byte
	private byte[] GenPacket(byte cCmd, int iIndex,	byte[] caData){
				
			byte cCheckCode = 0;
			
	        // Layout is command, index high byte, index low byte, length byte, the data, then one
	        // check byte, so the array is data length plus 5.
	        byte[] caPacket = new byte[(caData.length + 4) + 1]; 
			
			caPacket[0] = cCmd;
			// Index is big-endian and limited to 16 bits. For example, 300 becomes 0x01, 0x2C.
			caPacket[1] = (byte)((iIndex >> 8) & 0xff);
			caPacket[2] = (byte)(iIndex&0xff);
			// Only the low 8 bits of the length are stored. For example, 256 data bytes are
			// recorded as 0x00.
			caPacket[3] = (byte)((caData.length)&0xff);
			for (int i = 0; i < caData.length; i++)
			{
				caPacket[i + 4] = caData[i];
			}
			
			// XOR of all preceding bytes
	        cCheckCode = 0;
			// Example: command 0x81, index 1, data {0x10, 0x20} gives 0x81 ^ 0x00 ^ 0x01 ^ 0x02 ^
			// 0x10 ^ 0x20 = 0xB2.
			for (int i = 0; i < caPacket.length - 1; i++)
			{
				cCheckCode ^= caPacket[i];
			}
	        caPacket[caPacket.length - 1] = cCheckCode;
	        
			return caPacket;
		}
	
	
	//Wait for the device's reply to a data block
	private boolean WaitForPrg(byte cCmd){
		if(_frmLog.mUsbUpdate.GetUsbStatus()){
				//Read
				byte[]  caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
				// The acknowledgement is two bytes: the complement of the command, then 0xE0. For
				// 0x83 that is 0x7C, 0xE0. Success prints a single dot per block instead of a full
				// line.
				if(caReadBack.length == 2 && caReadBack[0] == (byte)(~cCmd & 0xff) && caReadBack[1] == (byte)0xe0)
				{
					_frmLog.AddLog(".");
					return true;
				}else
				{
					// On a bad reply, the second byte is logged in hex, or the first byte if only
					// one came back.
					_frmLog.AddLogLine("\u5347\u7ea7\u5931\u8d25\uff01---0X" + Integer.toHexString(caReadBack[caReadBack.length > 1 ? 1 : 0]));
					return false;
				}
		}else
		{
			return false;
		}
	}
		
	/**
	 * The result depends only on a single read with a timeout of 10000. The operation text is used
	 * only in the success log line.
	 */
	private boolean WaitForClient(int cCmd, int iWaitTime, String strOperDiscription){
		if(_frmLog.mUsbUpdate.GetUsbStatus()){
					//Read
					byte[] caReadBack = _frmLog.mUsbUpdate.readCommand(10000);
					// cCmd arrives as an int, so the byte 0x80 becomes -128; ~(-128) & 0xff is
					// 0x7F, which matches the expected reply byte.
					if (caReadBack.length == 2 && caReadBack[0] == (byte)(~cCmd & 0xff) && caReadBack[1] == (byte)(0xe0))
					{
						_frmLog.AddLogLine(strOperDiscription + "\u5b8c\u6210");
						return true;
					}else
					{
						_frmLog.AddLogLine("\u5347\u7ea7\u5931\u8d25\uff01---0X" + Integer.toHexString(caReadBack[caReadBack.length > 1 ? 1 : 0]));
						return false;
					}
		}else
		{
			return false;
		}
		
	}
	
	
	@Override
	public void run() {
		// The whole upgrade sequence runs on this thread. The class exposes no way to cancel it or
		// report the result besides the log.
		UpgradeARM();
	}


	
}
