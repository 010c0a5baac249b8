/*
 * Runs a firmware upgrade of a USB-attached device on its own thread, using the USB channel
 * (mUsbUpdate) and log of the LableDownManLayout passed in. The steps run in fixed order: read
 * four version bytes from the device, compare them with the UpgradeFile, erase flash, send header,
 * info and numbered data blocks, then ask the device to verify. The first failing step stops the
 * sequence. Each step sends a one-byte command, sometimes followed by a packet built by GenPacket,
 * and the device acknowledges with the bitwise complement of that command byte. The USB link is
 * closed only when every step succeeds.
 */
package com.example.ninzetfunactivityapp;

public class ManUpdateARM extends Thread
{
    private LableDownManLayout _frmLog;                                                    //LogApp
    private UpgradeFile _fileUpgrade;                                                 //文件升级
    /**
     * Filled by GetUpgradeInfo and then read by UpgradeCheck, so it is only meaningful after the
     * first step has run.
     */
    public DeviceInfo _deviceInfo;                                                   //设备信息
    /*********************************************************************************
     *
     * @param _frm     :LableDownManLayout当前升级类别
     * @param fileUpgrade ：数据对象
     */
    public ManUpdateARM(LableDownManLayout _frm, UpgradeFile fileUpgrade)
    {
        _frmLog=_frm;
        _fileUpgrade = fileUpgrade;
    }
    /********************************************************************************
     *ARM升级
     */
    private void UpgradeARM()
    {
        // The order matters: UpgradeCheck compares against _deviceInfo, which only this call fills
        // in, and writing needs the prior erase.
        if (!GetUpgradeInfo())
        {
            return;
        }
        if (!UpgradeCheck()) //校验升级数据包
        {
            return;
        }
        if (!EraseFlash()) //擦除Flash
        {
            return;
        }
        if (!DownloadFile()) //下载文件
        {
            return;
        }
        if (!CheckFlash())  //校验文件
        {
            return;
        }
        _frmLog.AddLog("升级完成！"+"\r\n");
        //关闭USB
        _frmLog.mUsbUpdate.Closeusb();
    }
    /********************************************************************************
     * 获得当前升级的设备信息
     * @return ：true表示成功，false表示失败
     */
    private boolean GetUpgradeInfo()
    {
        // A fresh DeviceInfo is made on each run, so a failed query never leaves values from an
        // earlier attempt.
        _deviceInfo = new DeviceInfo();
        if (_frmLog.mUsbUpdate.GetUsbStatus()) {
            //获取当前产品信息
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _frmLog.mUsbUpdate.sendCommand(new byte[]{0x11}, 1000);
            byte[] caReadBack = _frmLog.mUsbUpdate.readCommand(10000);
            // A valid reply is exactly three bytes: the complement of the command, the value, and
            // 0xE0. For example, command 0x11 expects 0xEE; likewise 0x12 expects 0xED, 0x13
            // expects 0xEC and 0x14 expects 0xEB.
            if (caReadBack.length != 3 || caReadBack[0] != (byte) 0xEE || caReadBack[2] != (byte) 0xE0)//返回错误
            {
                _frmLog.AddLogLine("获取产品信息错误！");
                return false;
            }
            _deviceInfo.ProductVersion = caReadBack[1];
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //获取硬件信息
            _frmLog.mUsbUpdate.sendCommand(new byte[]{0x12}, 1000);
            // After the first query, which allows 10000 ms, the later queries wait only 1000 ms
            // for their reply.
            caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
            if (caReadBack.length != 3 || caReadBack[0] != (byte) 0xED || caReadBack[2] != (byte) 0xE0)//返回错误
            {
                _frmLog.AddLogLine("获取硬件信息错误！");
                return false;
            }
            _deviceInfo.HardVersion = caReadBack[1];
            //获取当前软件信息
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _frmLog.mUsbUpdate.sendCommand(new byte[]{0x13}, 1000);
            caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
            if (caReadBack.length != 3 || caReadBack[0] != (byte) 0xEC || caReadBack[2] != (byte) 0xE0)//返回错误
            {
                _frmLog.AddLogLine("获取软件信息错误！");
                return false;
            }
            _deviceInfo.SoftVersion = caReadBack[1];
            //获取当前升级工具版本信息
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _frmLog.mUsbUpdate.sendCommand(new byte[]{0x14}, 1000);
            caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
            if (caReadBack.length != 3 || caReadBack[0] != (byte) 0xEB || caReadBack[2] != (byte) 0xE0)//返回错误
            {
                _frmLog.AddLogLine("获取升级工具信息错误！");
                return false;
            }
            _deviceInfo.ToolVersion = caReadBack[1];
            return true;
        }
        // When the USB status is down, false is returned without any log line.
        return false;
    }
    /**********************************************************************************
     * 判断当前升级包是否可以升级此设备
     */
    private boolean UpgradeCheck()
    {
        //检查规则：A.必须产品序号完全一致
        //       B.必须产品硬件完全一致
        //       C.升级工具版本不小于当前版本
        _frmLog.AddLog("开始升级检查");
        // The product and hardware bytes must match exactly; SoftVersion is read but not compared
        // here.
        if (_fileUpgrade.ProductVersion != _deviceInfo.ProductVersion)
        {
            _frmLog.AddLogLine("升级检查失败，产品序列不匹配");
            return false;
        }
        if (_fileUpgrade.HardVersion != _deviceInfo.HardVersion)
        {
            _frmLog.AddLogLine("升级检查失败，硬件不匹配");
            return false;
        }
        // The package's tool version must be at least the device's; for example, package 3 against
        // device 4 fails.
        if(_fileUpgrade.ToolVersion < _deviceInfo.ToolVersion)
        {
            _frmLog.AddLogLine("升级检查失败，升级工具版本偏低");
            return false;
        }
        _frmLog.AddLogLine("升级检查通过");
        return true;
    }
    /*********************************************************************************
     * 擦除文件
     */
    private boolean EraseFlash()
    {
        _frmLog.AddLogLine("开始擦除...");
        if (_frmLog.mUsbUpdate.GetUsbStatus())
        {
            //开始擦除
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x80}, 1000);
            // Erase is confirmed by an acknowledgement of ~0x80 = 0x7F followed by 0xE0.
            return WaitForClient(0x80,5,"擦除");
        }
        return false;
    }
    /*************************************************************************************
     * 开始写入控制文件
     */
    private boolean DownloadFile()
    {
        try {
            _frmLog.AddLogLine("写入程序...");
            //开始写入Header数据
            byte[] caHeader = _fileUpgrade.ReadHeader();
            // The header and info packets are both sent with index 1.
            byte[] caHeaderSendPacket = GenPacket((byte) 0x81, 1, caHeader);
            //如果成功
            if (_frmLog.mUsbUpdate.GetUsbStatus()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each phase first sends the bare command byte and then, after a pause, the full
                // packet with the same command byte.
                _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x81}, 100);
                Thread.sleep(200);
                _frmLog.mUsbUpdate.sendCommand(caHeaderSendPacket, 1000);
                //等待客户端准备好
                if (!WaitForClient(0x81,10,"写Header数据"))
                {
                    return false;
                }
                //开始写入Info数据
                byte[] caInfo = _fileUpgrade.ReadInfo();
                Thread.sleep(200);
                byte[] caInfoSendPacket = GenPacket((byte) 0x82, 1, caInfo);
                _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x82}, 100);
                Thread.sleep(200);
                _frmLog.mUsbUpdate.sendCommand(caInfoSendPacket, 1000);
                //等待客户端准备好
                if (!WaitForClient(0x82,10,"写Info数据"))
                {
                    return false;
                }
                //开始写入数据
                int iIndex = 0;
                // Block indices count up from 0 and go into each packet's index field. The loop
                // ends without error when ReadData returns null or a block longer than
                // UpgradeFile.c_iSize.
                while (true)
                {
                    //读取数据
                    byte[] caData = _fileUpgrade.ReadData(iIndex);
                    if (caData==null || caData.length > UpgradeFile.c_iSize){break;}
                    //开始打包
                    byte[] caDataPacket = GenPacket((byte) 0x83, iIndex, caData);
                    //等待20ms
                    Thread.sleep(20);
                    _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte) 0x83}, 100);
                    //等待20ms
                    Thread.sleep(20);
                    _frmLog.mUsbUpdate.sendCommand(caDataPacket, 1000);
                    //等待客户端完成保存
                    if (!WaitForPrg((byte) 0x83))
                    {
                        return false;
                    }
                    iIndex++;
                }
                return true;
            }
            return false;
        }catch (Exception e)
        {
            _frmLog.AddLogLine("升级失败！---" + e);
            return false;
        }
    }
    /**********************************************************************************
     * 校验Flash
     */
    private boolean CheckFlash()
    {
        _frmLog.AddLogLine("检验程序...");
        if (_frmLog.mUsbUpdate.GetUsbStatus())
        {
            //开始校验
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _frmLog.mUsbUpdate.sendCommand(new byte[]{(byte)0x84},100);
            return WaitForClient(0x84,10,"校验程序");
        }
        return false;
    }
    /****************************************************************************************
     * 生成数据包
     * @param cCmd ：命令字
     * @param iIndex ：索引号，针对数据包
     * @param caData ：数据内容
     * @return ：返回打包数据
     */
    private byte[] GenPacket(byte cCmd,int iIndex,byte[] caData)
    {
        // Layout: command, index high byte, index low byte, data length (low 8 bits only), data,
        // then a one-byte XOR of everything before it. For example, command 0x83, index 2 and data
        // {0x01,0x02} gives {0x83,0x00,0x02,0x02,0x01,0x02,0x80}.
        byte[] caPacket = new byte[caData.length + 4 + 1];
        caPacket[0] = cCmd;
        caPacket[1] = (byte)((iIndex >> 8) & 0xFF);
        caPacket[2] = (byte)(iIndex & 0xFF);
        caPacket[3] = (byte)(caData.length & 0xFF);
        for (int i = 0; i < caData.length; i++)
        {
            caPacket[i + 4] = caData[i];
        }
        //计算校验码
        byte cCheckCode = 0x00;
        // The loop stops one short of the end, so the checksum slot itself is not folded into the
        // XOR.
        for (int i = 0; i < caPacket.length - 1; i++)
        {
            cCheckCode = (byte) (caPacket[i] ^ cCheckCode);
        }
        caPacket[caPacket.length - 1] = cCheckCode;
        return caPacket;
    }
    /*****************************************************************************
     * 根据命令字，等待文件写入完成
     * @param cCmd ：命令字
     * @return ：true表示操作成功，false表后失败
     */
    private boolean WaitForPrg(byte cCmd)
    {
        if (_frmLog.mUsbUpdate.GetUsbStatus())
        {
            //等待响应结果
            byte[] caReadBack = _frmLog.mUsbUpdate.readCommand(1000);
            // Expects exactly two bytes: ~cmd & 0xFF (for 0x83 that is 0x7C) and 0xE0.
            if (caReadBack.length == 2 && caReadBack[0] == (byte) (~cCmd & 0xFF) && caReadBack[1] == (byte) 0xE0)
            {
                //成功
                _frmLog.AddLog(".");
                return true;
            }
            else
            {
                // Reports the second reply byte when there is one, otherwise the first.
                _frmLog.AddLogLine("升级失败！---0X" + Integer.toHexString(caReadBack[caReadBack.length > 1 ? 1 : 0]));
                return false;
            }
        }
        return false;
    }
    /**********************************************************
     * 等待客户端完成
     * @param cCmd ：命令字
     * @param iWaitTime ：等待时间
     * @param strOperDiscription：操作描述
     * @return ：true表示操作成功，false表示失败
     */
    private boolean WaitForClient(int cCmd, int iWaitTime, String strOperDiscription)
    {
        if (_frmLog.mUsbUpdate.GetUsbStatus())
        {
            //等待响应结果
            byte[] caReadBack = _frmLog.mUsbUpdate.readCommand(10000);
            if (caReadBack.length != 2 || caReadBack[0] != (byte) (~cCmd & 0xFF) || caReadBack[1] != (byte)(0xE0))
            {
                _frmLog.AddLogLine("升级失败！---0X" + Integer.toHexString(caReadBack[caReadBack.length > 1 ? 1 : 0]));
                return false;
            }
            _frmLog.AddLogLine(strOperDiscription + "完成");
            return true;
        }
        return false;
    }
    /**********************************************************************************
     * 重写Run
     */
    @Override
    public void run()
    {
        // The whole upgrade runs here, so callers must use start() to keep it off their own
        // thread.
        UpgradeARM();
    }
}
