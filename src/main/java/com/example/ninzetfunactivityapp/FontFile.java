/*
 * Reads an update file made of blocks. Each block is a 0x1C 0x7F marker, a 3-byte big-endian
 * target address, a 3-byte big-endian size and that many payload bytes. Both constructors first
 * walk every block to validate the file, keep the outcome in DataCheckOK for CheckFile, then reset
 * the stream and clear the counters. ReadNextData is then called repeatedly to cut each block into
 * frames of at most 4096 payload bytes, carrying state between calls in the packet and
 * current-address fields. GetProcess and GetSize report progress from the running byte total that
 * ReadNextData keeps.
 */
package com.example.ninzetfunactivityapp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FontFile {
    String _strFileName = "";
    CountingInputStream _dataFileStream = null;
    int _iBlockIndex = 0;
    int _iTotalSize = 0;
    int _iPacketAddr = 0;
    int _iPacketSize = 0;
    int _iCurAddr = 0;
    int _iCurSize = 0;

    /**
     * Results of GetNextBlock: the last block ended exactly at end of stream, a block was
     * malformed, or more data follows.
     */
    static final byte constBlocksReadOver = 0;
    static final byte constBlockError = 1;
    static final byte constBlockContinue = 2;
    private byte DataCheckOK;

    public FontFile(CountingInputStream input) {
        try {
            _dataFileStream = input;

            // Stops at the first block that fails or is not followed by more data; DataCheckOK
            // ends as constBlocksReadOver only if every block was well formed.
            do {
                DataCheckOK = GetNextBlock();
            } while (DataCheckOK == constBlockContinue);    //檢驗檔案資料正確性.

            //檔案檢驗結束後,要重設到文件初始狀態.
            try {
                // Returns to the stream's mark, which this constructor does not set itself; any
                // exception from reset is swallowed.
                _dataFileStream.reset();//文件初始狀態.
            } catch (Exception ex) {
            }
            _iBlockIndex = 0;
            _iTotalSize = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public FontFile(String strFileName) {
        _strFileName = strFileName;
        try {
            _dataFileStream = new CountingInputStream(new BufferedInputStream(new FileInputStream(_strFileName)));
            // The readlimit equals the bytes available, so the mark stays valid after validation
            // has read the whole file and reset can return to its start.
            _dataFileStream.mark(_dataFileStream.available());

            do {
                DataCheckOK = GetNextBlock();
            } while (DataCheckOK == constBlockContinue);    //檢驗檔案資料正確性.

            //檔案檢驗結束後,要重設到文件初始狀態.
            try {
                _dataFileStream.reset();//文件初始狀態.
            } catch (Exception ex) {
            }

            _iBlockIndex = 0;
            _iTotalSize = 0;

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private byte GetNextBlock() {
        try {
            int iFlag1 = _dataFileStream.read();
            int iFlag2 = _dataFileStream.read();

            // read() gives -1 at end of stream, so an exhausted stream also fails this check.
            if ((iFlag1 != 0x1C) || (iFlag2 != 0x7F)) {
                return constBlockError;
            }

            int iAddr;
            iAddr = _dataFileStream.read();//讀取檔案位址
            iAddr = (iAddr << 8) + _dataFileStream.read();
            iAddr = (iAddr << 8) + _dataFileStream.read();

            int iSize;
            // Example: size bytes 0x00 0x10 0x00 give (0x10 << 8) = 4096.
            iSize = _dataFileStream.read();//讀取檔案大小
            iSize = (iSize << 8) + _dataFileStream.read();
            iSize = (iSize << 8) + _dataFileStream.read();
            byte data[] = new byte[iSize];

            int iReadBack = 0;
            int available;
            try {
                iReadBack = _dataFileStream.read(data, 0, iSize);

                // A read returning fewer bytes than the header's size counts as an error.
                if (iReadBack != iSize) {
                    return constBlockError;
                }

                available = _dataFileStream.available();
            } catch (Exception e) {
                return constBlockError;
            }

            // Zero remaining bytes right after a payload marks this as the last block.
            if (available == 0)//沒有資料
            {
                return constBlocksReadOver;
            } else {
                return constBlockContinue;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return constBlockError;
        }
    }

    public String CheckFile() {
        // Passes only when validation reached constBlocksReadOver; any malformed block gives the
        // failure message.
        if (DataCheckOK != constBlocksReadOver) {
            return "升级文件检查失败，文件校验错误！";
        } else {
            return "升级文件检查通过！";
        }
    }

    public byte[] ReadNextData() throws IOException {

        //判断是否还有内容可供读
        if (_dataFileStream.available() == 0) {
            return null;
        }

        try {
            int iFlag1 = _dataFileStream.read();//保存最初获取的0x1C
            int iFlag2 = _dataFileStream.read();//保存最初获取的0x7F

            // The marker starts a new block; otherwise the two bytes just read belong to the
            // payload of the current block.
            if ((iFlag1 == 0x1C) && (iFlag2 == 0x7F)) {
                _iPacketAddr = _dataFileStream.read();//包所在的位址
                _iPacketAddr = (_iPacketAddr << 8) + _dataFileStream.read();
                _iPacketAddr = (_iPacketAddr << 8) + _dataFileStream.read();

                _iPacketSize = _dataFileStream.read();//包大小
                _iPacketSize = (_iPacketSize << 8) + _dataFileStream.read();
                _iPacketSize = (_iPacketSize << 8) + _dataFileStream.read();
                // Restarting the index for each block makes each block's first frame carry index
                // 1.
                _iBlockIndex = 0;

                int nextSize = 0;
                int startadd = _iPacketAddr;
                // The first frame fills up to the next 4096 boundary, or holds the whole block when
                // it ends before that, placed at its offset in the page. Example: address 0x1100
                // gives offset 256 and nextSize 3840, read into data[260..4099].
                nextSize = Math.min(4096 - (startadd % 4096), _iPacketSize);
                _iBlockIndex++;
                byte data[] = new byte[4096 + 16];

                // Frame layout: bytes 1-2 hold the big-endian frame index, the payload starts at
                // byte 4, bytes 4100-4103 hold the target address and bytes 4104-4105 the payload
                // length.
                data[1] = (byte) (_iBlockIndex >> 8); //相当于unsign char(_iBlockIndex >> 8)
                data[2] = (byte) _iBlockIndex; //相当于unsign char _iBlockIndex

                _dataFileStream.read(data, 4 + (startadd % 4096), nextSize);


                //包所在的位址
                data[0 + 4096 + 4] = (byte) (_iPacketAddr >> 24);
                data[0 + 4096 + 5] = (byte) (_iPacketAddr >> 16);
                data[0 + 4096 + 6] = (byte) (_iPacketAddr >> 8);
                data[0 + 4096 + 7] = (byte) _iPacketAddr;
                //包的大小
                data[0 + 4096 + 8] = (byte) (nextSize >> 8);
                data[0 + 4096 + 9] = (byte) (nextSize & 0xff);

                // The next frame of this block continues at the address right after these bytes.
                _iCurAddr = _iPacketAddr + nextSize;
                _iCurSize = nextSize;
                _iTotalSize += nextSize;
                return data;
            } else {
                // Bytes of the current block not yet framed. Example: a 10000-byte block at 0x1000
                // gives a first frame of 4096, then a full frame here (remain 5904), then a last
                // frame of 1808 (remain 1808 < 4096).
                int remainSize = _iPacketSize - _iCurSize;
                if (remainSize >= 4096) {
                    _iBlockIndex++;
                    byte data[] = new byte[4096 + 16];

                    data[1] = (byte) (_iBlockIndex >> 8);
                    data[2] = (byte) _iBlockIndex;

                    // The two bytes read as a would-be marker are the first payload bytes, so only
                    // 4094 more are read to fill the 4096.
                    data[4] = (byte) iFlag1;
                    data[5] = (byte) iFlag2;

                    _dataFileStream.read(data, 6, 4096 - 2);


                    // 包所在的地址
                    data[0 + 4096 + 4] = (byte) (_iCurAddr >> 24);
                    data[0 + 4096 + 5] = (byte) (_iCurAddr >> 16);
                    data[0 + 4096 + 6] = (byte) (_iCurAddr >> 8);
                    data[0 + 4096 + 7] = (byte) _iCurAddr;
                    //包的大小
                    data[0 + 4096 + 8] = (byte) (4096 >> 8);
                    data[0 + 4096 + 9] = 4096 & 0xff;

                    _iCurAddr += 4096;
                    _iCurSize += 4096;
                    _iTotalSize += 4096;

                    return data;

                } else {
                    _iBlockIndex++;
                    byte data[] = new byte[4096 + 16];

                    data[1] = (byte) (_iBlockIndex >> 8);
                    data[2] = (byte) _iBlockIndex;

                    data[4] = (byte) iFlag1;
                    data[5] = (byte) iFlag2;

                    // The last frame gets the same shift: two bytes are already in hand, so
                    // remainSize - 2 more are read.
                    _dataFileStream.read(data, 6, remainSize - 2);

                    //包所在的位址
                    data[0 + 4096 + 4] = (byte) (_iCurAddr >> 24);
                    data[0 + 4096 + 5] = (byte) (_iCurAddr >> 16);
                    data[0 + 4096 + 6] = (byte) (_iCurAddr >> 8);
                    data[0 + 4096 + 7] = (byte) _iCurAddr;
                    //包的大小
                    data[0 + 4096 + 8] = (byte) (remainSize >> 8);
                    data[0 + 4096 + 9] = (byte) (remainSize & 0xff);

                    // _iCurSize now equals _iPacketSize, so the next call expects a new block
                    // marker.
                    _iCurAddr += remainSize;
                    _iCurSize += remainSize;
                    _iTotalSize += remainSize;
                    return data;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    int GetProcess() {
        // Example: 50000 bytes framed of a 100000-byte file gives 50. Any value of 98 or more
        // reports 100.
        int iPercent = (_iTotalSize * 100) / _dataFileStream.getTotalSize();
        if(iPercent >= 98)
        {
            return 100;
        }else
        {
            return iPercent;
        }
    }

    public String GetSize() {
        // Total payload bytes framed so far, as a decimal string.
        return String.valueOf(_iTotalSize);
    }
}
