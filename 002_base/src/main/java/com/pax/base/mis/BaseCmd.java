package com.pax.base.mis;

import java.util.Hashtable;

public class BaseCmd {

    public byte CLA;
    public byte INS;

    public static Hashtable<BaseEnum.CmdType, BaseCmd> cmdTable;//命令类型对应的CLA/INS

    public BaseCmd(byte CLA, byte INS) {
        this.CLA = CLA;
        this.INS = INS;
    }

    public static void initCmdTable() {
        cmdTable = new Hashtable<>();
        cmdTable.put(BaseEnum.CmdType.D820_PRINT_IMAGE, new BaseCmd((byte)0x7E, (byte)0x20));
        cmdTable.put(BaseEnum.CmdType.D820_OPEN_CASHBOX, new BaseCmd((byte)0x7E, (byte)0x21));
        cmdTable.put(BaseEnum.CmdType.D820_SCAN, new BaseCmd((byte)0x7E, (byte)0x22));
        cmdTable.put(BaseEnum.CmdType.D820_PRINT_STRING, new BaseCmd((byte)0x7E, (byte)0x23));
        cmdTable.put(BaseEnum.CmdType.UPDATE_FIRMWARE, new BaseCmd((byte)0x7E, (byte)0x30));
        cmdTable.put(BaseEnum.CmdType.GET_DEVICE_INFO, new BaseCmd((byte)0x7E, (byte)0x11));
        cmdTable.put(BaseEnum.CmdType.RESET, new BaseCmd((byte)0x7E, (byte)0x2E));
        cmdTable.put(BaseEnum.CmdType.REBOOT, new BaseCmd((byte)0x7E, (byte)0x2F));
        cmdTable.put(BaseEnum.CmdType.SET_ROUTE_PARAM, new BaseCmd((byte)0x7E, (byte)0x2D));
        cmdTable.put(BaseEnum.CmdType.GET_ROUTE_PARAM, new BaseCmd((byte)0x7E, (byte)0x2C));
        cmdTable.put(BaseEnum.CmdType.LAN_DOMAIN_RESOLVE, new BaseCmd((byte)0x7E, (byte)0x2B));
        cmdTable.put(BaseEnum.CmdType.LAN_PING, new BaseCmd((byte)0x7E, (byte)0x2A));
        cmdTable.put(BaseEnum.CmdType.LAN_CLOSE_SOCKET, new BaseCmd((byte)0x7E, (byte)0x29));
    }
}
