/*
 * Parses and checks an upgrade image made of a 32-byte header, a 32-byte info block and a data
 * area, then hands those parts out to the caller. Each constructor reads four version bytes and
 * two big-endian CRC16 values from the header, recomputes CRC16 over the info block and the data
 * area, and sets DataCheckOK to 0 only when both match. Every reader method calls reset() before
 * seeking, so it relies on a mark at offset 0. Each reader adds its block length to _iTotalSize,
 * which GetProcess turns into a percentage.
 */
package com.example.ninzetfunactivityapp;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UpgradeFile {
	
	String _strFileName = "";
	CountingInputStream _dataFileStream = null;
	int _iTotalSize = 0;

    private LableDownLayout _VIDLog;

	/*升级文件头部定义*/
	public byte ProductVersion;
	public byte HardVersion;
	public byte SoftVersion;
	public byte ToolVersion;
	private int  CheckValueInfo;
	private int  CheckValueData;
	/**
	 * Starts at 1 (failed), so an exception thrown before the comparison leaves the file marked
	 * bad; CheckFile treats any nonzero value as failure.
	 */
	private byte DataCheckOK = 1;

	final static int c_iFileInfoSize 	= 32;
	final static int c_iHeaderSize 		= 32;
	final static int c_iSize            = 256;
		
	/**
	 * Uses a stream that is already open and rewinds it to the caller's mark, which must sit at
	 * the file start for the fixed offsets below to hold.
	 */
	public UpgradeFile( CountingInputStream DataInput)
	{
		try {
			Log.e("UpgradeFile","11111111111111111111111111");

			_dataFileStream = DataInput;

			Log.e("UpgradeFile","22222222222222222222222222");

            byte[] caHeader = new byte[c_iHeaderSize];

			_dataFileStream.reset();
			_dataFileStream.read(caHeader, 0, c_iHeaderSize);

			this.ProductVersion = caHeader[0];
			this.HardVersion 	= caHeader[1];
			this.SoftVersion 	= caHeader[2];
			this.ToolVersion 	= caHeader[3];

			// Builds a big-endian 16-bit value from bytes 4 and 5, e.g. 0x12 and 0x34 give 0x1234
			// (4660); the 0xFF masks stop negative bytes from sign-extending.
			this.CheckValueInfo = ((caHeader[4] &0x00FF)<<8|(caHeader[5]&0x00FF)&0x0000FFFF);
			this.CheckValueData = ((caHeader[6] &0x00FF)<<8|(caHeader[7]&0x00FF)&0x0000FFFF);

			byte[] caInfo  = new byte[c_iFileInfoSize];
			byte[] caData = null;

			int iSize = 0 ;
			_dataFileStream.reset();
			_dataFileStream.skip(c_iHeaderSize);
			_dataFileStream.read(caInfo, 0, c_iFileInfoSize);

			_dataFileStream.reset();
			// The data area is everything after the first 64 bytes, e.g. a 1088-byte file yields a
			// 1024-byte array.
			iSize = _dataFileStream.getTotalSize()-c_iFileInfoSize-c_iHeaderSize;
			caData  = new byte[iSize];
			_dataFileStream.skip(c_iFileInfoSize+c_iHeaderSize);
			_dataFileStream.read(caData,0,iSize);

			int CheckCheckValueInfo = CRC16.calcCrc16(caInfo);
			int CheckCheckValueData = CRC16.calcCrc16(caData);
		
			if((CheckCheckValueInfo&0x0000FFFF)!=this.CheckValueInfo||
			   CheckValueData!=(CheckCheckValueData&0x0000FFFF))
			{
				this.DataCheckOK = 1;
			}
			else
			{
				this.DataCheckOK = 0;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(Exception ex)
		{	
			ex.printStackTrace();
		
		}
	}	
	
	public UpgradeFile(LableDownLayout VIDLog, String FileName)
	{
		_VIDLog = VIDLog;
		_strFileName = FileName;
		
		try {
			_dataFileStream = new CountingInputStream(new BufferedInputStream(new FileInputStream(_strFileName)));
			// Marks offset 0 with the whole file size as read limit, so every later reset() can
			// return to the start however much has been read.
			_dataFileStream.mark(_dataFileStream.getTotalSize());
	
			byte[] caHeader = new byte[c_iHeaderSize];
			_dataFileStream.reset();
			_dataFileStream.read(caHeader, 0, c_iHeaderSize);

			this.ProductVersion = caHeader[0];
			this.HardVersion 	= caHeader[1];
			this.SoftVersion 	= caHeader[2];
			this.ToolVersion 	= caHeader[3];
			// mUsbPID/mUsbVID are decimal strings, so this pair is 0x0122/0x09C6 and the next is
			// 0x55A2/0x19F9. For these devices a mismatching hardware byte fails the file at once
			// without a CRC check; a match sets 0, but the CRC comparison below still decides.
			if("290".equals(_VIDLog.mUsbUpdate.mUsbPID)&&"2502".equals(_VIDLog.mUsbUpdate.mUsbVID))
			{
				if(this.HardVersion!=0x0A)
				{
					this.DataCheckOK = 1;
					return;
				}
				else
					this.DataCheckOK = 0;
			}
			if("21930".equals(_VIDLog.mUsbUpdate.mUsbPID)&&"6645".equals(_VIDLog.mUsbUpdate.mUsbVID))
			{
				if(this.HardVersion!=0x0B)
				{
					this.DataCheckOK = 1;
					return;
				}
				else
					this.DataCheckOK = 0;
			}
			this.CheckValueInfo = ((caHeader[4] &0x00FF)<<8|(caHeader[5]&0x00FF)&0x0000FFFF);
			this.CheckValueData = ((caHeader[6] &0x00FF)<<8|(caHeader[7]&0x00FF)&0x0000FFFF);
			
			byte[] caInfo  = new byte[c_iFileInfoSize];
			byte[] caData = null;
			
			int iSize = 0 ;
			_dataFileStream.reset();
			_dataFileStream.skip(c_iHeaderSize);
			_dataFileStream.read(caInfo, 0, c_iFileInfoSize);
			
			_dataFileStream.reset();
			iSize = _dataFileStream.getTotalSize()-c_iFileInfoSize-c_iHeaderSize;
			caData  = new byte[iSize];
			_dataFileStream.skip(c_iFileInfoSize+c_iHeaderSize);
			_dataFileStream.read(caData,0,iSize);

			int CheckCheckValueInfo = CRC16.calcCrc16(caInfo);
			int CheckCheckValueData = CRC16.calcCrc16(caData);
		
			if((CheckCheckValueInfo&0x0000FFFF)!=this.CheckValueInfo||
			   CheckValueData!=(CheckCheckValueData&0x0000FFFF))
			{
				this.DataCheckOK = 1;
			}
			else
			{
				this.DataCheckOK = 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(Exception ex)
		{	
			ex.printStackTrace();
		
		}
	}
	
	int GetKind() throws IOException
	{
		// Saves the count so that, after peeking at byte 8 (just past the two checksum words), the
		// stream can be skipped back to the same place.
		long lPos = _dataFileStream.getCount();

		_dataFileStream.reset();
		_dataFileStream.skip(8);
	    int iKind = _dataFileStream.read();
	    
	    _dataFileStream.reset();
	    _dataFileStream.skip(lPos);
	    return iKind;
	}
	
	public String CheckFile()
	{
		if(this.DataCheckOK!=0)
		{
			return "升级文件检查失败，文件校验错误！";
		}
		else
		{
			return String.format("升级文件检查通过，产品序列：%d ，硬件版本：%d ，软件版本：%d ，升级工具版本：%d", ProductVersion,HardVersion,SoftVersion,ToolVersion);
		}
	}
	
	byte[] ReadInfo() throws IOException
	{
        byte[] data = new byte[c_iFileInfoSize];

		_dataFileStream.reset();
		
		// Skips 32 bytes, the header length, so this returns bytes 32 to 63, the info block the
		// constructors verify.
		_dataFileStream.skip(c_iFileInfoSize);
		
		_dataFileStream.read(data, 0, c_iFileInfoSize);
		
		_iTotalSize +=c_iFileInfoSize;
		
		return data;
	}
	
	byte[] ReadData(int iIndex) throws IOException
	{
        // 256-byte blocks start after the 64 header and info bytes, e.g. index 2 starts at
        // 2*256+64 = 576. A start at or past the file end returns null, which marks the end of
        // data. In a short last block, bytes that read leaves unfilled stay zero.
        long lPos = iIndex*c_iSize+c_iFileInfoSize*2;
        
        _dataFileStream.reset();
    	
    	if(lPos>=_dataFileStream.getTotalSize())
    	{
    		return null;
    	}   
		_dataFileStream.skip(lPos);
        byte[] data = new byte[c_iSize];
		
		_dataFileStream.read(data, 0, c_iSize);
		
		_iTotalSize +=c_iSize;
		
		return data;
	}
	
	byte[] ReadHeader() throws IOException
	{
        byte[] data = new byte[c_iHeaderSize];

		_dataFileStream.reset();
		
		_dataFileStream.read(data, 0, c_iHeaderSize);
		
		_iTotalSize +=c_iHeaderSize;
		
		return data;
	}
	
	void Close() throws IOException
	{
		
		_dataFileStream.close();
	}
	
	public int GetProcess()
	{
        // Gives the share of the file handed out so far, e.g. 980 of 1000 bytes gives 98, which is
        // reported as 100; integer division truncates.
        int iPercent = _iTotalSize*100/_dataFileStream.getTotalSize();
        
        return iPercent>=98?100:iPercent;	
	}
	
	String GetSize()
	{
		return String.valueOf(_iTotalSize);
	}
}
