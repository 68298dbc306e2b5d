package com.pax.base.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.pax.base.listener.BaseConnectListener;
import com.pax.base.listener.BaseDeviceSearchListener;
import com.pax.base.listener.BaseGetDeviceInfoListener;
import com.pax.base.listener.BaseGetRouteParamListener;
import com.pax.base.listener.BaseLanDnsListener;
import com.pax.base.listener.BaseLanPingListener;
import com.pax.base.listener.BaseOpenCashBoxListener;
import com.pax.base.listener.BasePrintFormattedStrListener;
import com.pax.base.listener.BasePrintListener;
import com.pax.base.listener.BaseRebootListener;
import com.pax.base.listener.BaseResetListener;
import com.pax.base.listener.BaseScanListener;
import com.pax.base.listener.BaseScanRepeatedListener;
import com.pax.base.listener.BaseSetRouteParamListener;
import com.pax.base.listener.BaseUpdateAppListener;
import com.pax.base.mis.BaseCmd;
import com.pax.base.mis.BaseDeviceInfo;
import com.pax.base.mis.BaseEnum;
import com.pax.base.mis.BaseLanAddress;
import com.pax.base.mis.BaseRespCode;
import com.pax.base.mis.BaseRouteParam;
import com.pax.base.mis.BaseRoutingResp;
import com.pax.commonlib.comm.BluetoothScan;
import com.pax.commonlib.comm.CommBluetooth;
import com.pax.commonlib.comm.CommException;
import com.pax.commonlib.comm.CommTcp;
import com.pax.commonlib.comm.IComm;
import com.pax.commonlib.convert.Convert;
import com.pax.commonlib.dataformat.Apdu;
import com.pax.commonlib.init.CommonLibInit;
import com.pax.commonlib.log.AppDebug;
import com.pax.commonlib.utils.RingBuffer;
import com.pax.imglib.ImgLib;
import com.pax.mpos.proto.baifutong.api.BaiFuTong;
import com.pax.mpos.proto.baifutong.api.BaiFuTongException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Hashtable;

public class BaseController {
	private static BaiFuTong baiFuTong = null;// session used for bluetooth
	private Context context;
	private IComm comm;
	private static BaseController instance;
	private BluetoothScan btScanner;
	private Thread thread = null;
	private static String connectedId = "";
	private int apduTimeoutSec = 30;
	private FileInputStream fileInputStream;
	private int transferredLen = 0;
	private static int errNotFile = -3;
	private static int errFileNotFound = -4;
	private volatile boolean repeatScanning = false; // repeat scan switch
	private final byte stxByte = 0x02;
	private final byte etxByte = 0x03;
	private final int swSuccess = 0x9000;
	private final byte nonLanFlag = (byte) 0x80; // COM: 10000000b
	private final byte lanFlag = (byte) 0xA0; // LAN: 10100000b
	private final int cacheBufferSize = 10 * 1024;
	private Hashtable<String, RingBuffer> ringBuffers;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private void setDebugEnabled(boolean enabled) {
		AppDebug.DEBUG_D = enabled;
		AppDebug.DEBUG_E = true;
		AppDebug.DEBUG_I = enabled;
		AppDebug.DEBUG_V = enabled;
		AppDebug.DEBUG_W = true;
	}

	private BaseController(Context context) {
		this.comm = null;
		this.context = context;
		this.ringBuffers = null;
		// init response code
		BaseRespCode.initRespCodeTable();
		// init APDU command
		BaseCmd.initCmdTable();

		CommonLibInit.init(context);

		// enable debug
		setDebugEnabled(true);
	}

	public static BaseController getInstance(Context context) {
		if (instance == null) {
			instance = new BaseController(context);
		}

		return instance;
	}

	public void startSearchDev(long timeout, final BaseDeviceSearchListener dsl) {
		AppDebug.d("BaseController", "search bt device");
		btScanner = BluetoothScan.getInstance(context,
				new BluetoothScan.BtScanListener() {
					@Override
					public void onFinished() {
						dsl.onFinished();
					}

					@Override
					public void onDiscovered(BluetoothScan.BtDevice btDevice) {
						dsl.onDiscoveredOneDevice(btDevice.getName(),
								btDevice.getAddress());
					}
				}, (int) timeout);
		btScanner.start();
	}

	public void stopSearchDev() {
		AppDebug.d("BaseController", "stop search bt device");
		if (btScanner != null) {
			btScanner.stop();
		}
	}

	public void connect(final String bluetoothId,
			final BaseConnectListener listener) {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectedId.equals("")) {
					AppDebug.d("BaseController", "first connect...");
					comm = new CommBluetooth(context, bluetoothId);
					baiFuTong = new BaiFuTong(context, comm);
				} else {
					AppDebug.d("BaseController", "has connected...");
					if (!bluetoothId.equals(connectedId)) {
						AppDebug.d("BaseController", "connect another device...");
						try {
							baiFuTong.close();
						} catch (BaiFuTongException e) {
							e.printStackTrace();
						}
						connectedId = "";
						comm = new CommBluetooth(context, bluetoothId);
						baiFuTong = new BaiFuTong(context, comm);
					}
				}
				try {
					if (baiFuTong.connect()) {
						connectedId = bluetoothId;
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(
										53249,
										BaseRespCode
												.getRespCodeMsg(53249));
							}
						});
					}
				} catch (BaiFuTongException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(53249, BaseRespCode
									.getRespCodeMsg(53249));
						}
					});
				}
			}
		});

		thread.start();
	}

	public boolean isConnected() {
		if (comm == null) {
			return false;
		}

		if (comm.getConnectStatus() == IComm.ConnectStatus.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	public void disconnect() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AppDebug.d("BaseController", "try close device...");
				if (baiFuTong != null) {
					try {
						baiFuTong.close();
					} catch (BaiFuTongException e) {
						e.printStackTrace();
					}
				}
				connectedId = "";
			}
		});
		thread.start();
	}

	public void getDeviceInfo(final BaseGetDeviceInfoListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.GET_DEVICE_INFO);
				// send apdu request
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								BaseDeviceInfo dev = new BaseDeviceInfo();
								Hashtable<String, String> respData = parseKeyValues(apduRecv
										.getRspData());

								if (respData.containsKey("model")) {
									dev.setModel(respData.get("model"));
								}
								if (respData.containsKey("vendor")) {
									dev.setVendor(respData.get("vendor"));
								}
								if (respData.containsKey("productSN")) {
									dev.setProductSN(respData.get("productSN"));
								}
								if (respData.containsKey("customerSN")) {
									dev.setCustomerSN(respData
											.get("customerSN"));
								}
								if (respData.containsKey("prolinAppVer")) {
									dev.setProlinAppVer(respData
											.get("prolinAppVer"));
								}
								if (respData.containsKey("prolinOSVer")) {
									dev.setProlinOSVer(respData
											.get("prolinOSVer"));
								}
								listener.onSucc(dev);
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	public void reboot(final BaseRebootListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			AppDebug.e("BaseController", "bt not connected");
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.REBOOT);
				// send apdu request
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	public void reset(final BaseResetListener listener) {
		repeatScanning = false;
		if (comm != null) {
			AppDebug.i("iii", "cancelRecv");
			comm.cancelRecv();
		}
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			AppDebug.e("BaseController", "bt not connected");
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.RESET);
				// send apdu request
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	public void printImage(final Bitmap bitmap, final BasePrintListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] jbigData = ImgLib.getInstance(context).bitmapToJbig(
						bitmap);
				AppDebug.i("BaseController", "jbig data len---"
						+ jbigData.length);
				AppDebug.i("iii",
						"jbig data---" + Convert.bcd2Str(jbigData) + "");
				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.D820_PRINT_IMAGE);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
						jbigData);
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	public void openCashBox(final BaseEnum.PortType portType,
			final String baudRate, final BaseOpenCashBoxListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String sendData = "";
				if (portType == BaseEnum.PortType.COM) {
					sendData = "port=COM";
					if (baudRate.equals("")) {
						sendData += "|baudRate=115200,8,n,1";
					} else {
						sendData += ("|baudRate=" + baudRate);
					}
				} else {
					sendData = "port=USB";
				}
				AppDebug.d("BaseController", "send data string: " + sendData);

				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.D820_OPEN_CASHBOX);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
						sendData.getBytes());
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	private void setRouteParam2(final BaseRouteParam param,
			final BaseSetRouteParamListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String sendData = "";

				// "routing"
				sendData += appendParam(sendData, "routing", param.getRouting());

				// "pinpadParam"
				sendData += appendParam(sendData, "pinpadParam",
						param.getPinpadParam());

				// "com1Param"
				sendData += appendParam(sendData, "com1Param",
						param.getCom1Param());

				// "com2Param"
				sendData += appendParam(sendData, "com2Param",
						param.getCom2Param());

				// "comMaxGap"
				sendData += appendParam(sendData, "comMaxGap",
						param.getComMaxGap());

				// "lanLocalIpMode"
				sendData += appendParam(sendData, "lanLocalIpMode",
						param.getLanLocalIpMode());

				// "lanIp" = "x.x.x.x"
				sendData += appendParam(sendData, "lanIp", param.getLanIp());

				// "lanNetmask" = "x.x.x.x"
				sendData += appendParam(sendData, "lanNetmask",
						param.getLanNetmask());

				// "lanGw" = "x.x.x.x"
				sendData += appendParam(sendData, "lanGw", param.getLanGw());

				// "lanDns1" = "x.x.x.x"
				sendData += appendParam(sendData, "lanDns1", param.getLanDns1());

				// "lanDns2" = "x.x.x.x"
				sendData += appendParam(sendData, "lanDns2", param.getLanDns2());

				AppDebug.d("BaseController", "send data string: " + sendData);

				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.SET_ROUTE_PARAM);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
						sendData.getBytes());
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	private void getRouteParam2(final BaseGetRouteParamListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.GET_ROUTE_PARAM);
				// send apdu request
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS);
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								BaseRouteParam routeParam = new BaseRouteParam();
								Hashtable<String, String> respData = parseKeyValues(apduRecv
										.getRspData());

								if (respData.containsKey("routing")) {
									routeParam.setRouting(respData
											.get("routing"));
								}
								if (respData.containsKey("pinpadParam")) {
									routeParam.setPinpadParam(respData
											.get("pinpadParam"));
								}
								if (respData.containsKey("com1Param")) {
									routeParam.setCom1Param(respData
											.get("com1Param"));
								}
								if (respData.containsKey("com2Param")) {
									routeParam.setCom2Param(respData
											.get("com2Param"));
								}
								if (respData.containsKey("comMaxGap")) {
									routeParam.setComMaxGap(respData
											.get("comMaxGap"));
								}
								if (respData.containsKey("lanLocalIpMode")) {
									routeParam.setLanLocalIpMode(respData
											.get("lanLocalIpMode"));
								}
								if (respData.containsKey("lanIp")) {
									routeParam.setLanIp(respData.get("lanIp"));
								}
								if (respData.containsKey("lanNetmask")) {
									routeParam.setLanNetmask(respData.get("lanNetmask"));
								}
								if (respData.containsKey("lanGw")) {
									routeParam.setLanGw(respData.get("lanGw"));
								}
								if (respData.containsKey("lanDns1")) {
									routeParam.setLanDns1(respData.get("lanDns1"));
								}
								if (respData.containsKey("lanDns2")) {
									routeParam.setLanDns2(respData.get("lanDns2"));
								}
								listener.onSucc(routeParam);
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	public void lanDns(final String host, final int timeout,
			final BaseLanDnsListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String sendData = "";
				// "host=xxxxxxx"
				sendData = "host=" + host;
				// "timeout=xxxxx"
				sendData += ("|timeout=" + timeout);
				AppDebug.d("BaseController", "send data string: " + sendData);

				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.LAN_DOMAIN_RESOLVE);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
						sendData.getBytes());
				Apdu apduRecv = transceive(apduSend, (timeout + 3) * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Hashtable<String, String> respData = parseKeyValues(apduRecv
										.getRspData());
								if (respData.containsKey("ip")) {
									listener.onSucc(respData.get("ip"));
								} else {
									listener.onSucc("");
								}
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	public void lanPing(final String ip, final int timeout,
			final BaseLanPingListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String sendData = "";
				// "ip=xxx.xxx.xxx.xxx"
				sendData = "ip=" + ip;
				// "timeout=xxxxx"
				sendData += ("|timeout=" + timeout);
				AppDebug.d("BaseController", "send data string: " + sendData);

				BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.LAN_PING);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
						sendData.getBytes());
				Apdu apduRecv = transceive(apduSend, (timeout + 3) * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Hashtable<String, String> respData = parseKeyValues(apduRecv
										.getRspData());
								if (respData.containsKey("rtd")) {
									listener.onSucc(respData.get("rtd"));
								} else {
									listener.onSucc("");
								}
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	// ┌───────────────────────┐
	// │timeout, only in seconds │
	// └───────────────────────┘
	private Apdu sendScanCommand(final BaseEnum.PortType portType,
			final String baudRate, final int timeout) {
		String sendData = "";
		if (portType == BaseEnum.PortType.COM) {
			sendData = "port=COM";
			if (baudRate.equals("")) {
				sendData += "|baudRate=115200,8,n,1";
			} else {
				sendData += ("|baudRate=" + baudRate);
			}
		} else {
			sendData = "port=USB";
		}
		sendData += ("|timeout=" + timeout);
		AppDebug.d("BaseController", "send data string: " + sendData);

		BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.D820_SCAN);
		Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
				sendData.getBytes());
		return transceive(apduSend, (timeout + 3) * 1000);
	}

	// ┌───────────────────────┐
	// │timeout, only in seconds │
	// └───────────────────────┘
	public void scanBarcode(final BaseEnum.PortType portType,
			final String baudRate, final int timeout,
			final BaseScanListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Apdu apduRecv = sendScanCommand(portType, baudRate, timeout);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						byte[] rspData = apduRecv.getRspData();
						if (rspData == null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onError(
											53251,
											BaseRespCode
													.getRespCodeMsg(53251));
								}
							});
							AppDebug.e("BaseController", "no resp data");
							return;
						}
						final Hashtable<String, String> items = parseKeyValues(rspData);
						if (items.containsKey("result")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucc(items.get("result"));
								}
							});
						}
					}
				}
			}
		});

		thread.start();
	}

	// ┌───────────────────────┐
	// │continuously scan until user cancel │
	// └───────────────────────┘
	public void scanBarcodeRepeated(final BaseEnum.PortType portType,
			final String baudRate, final BaseScanRepeatedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				repeatScanning = true;
				int MAX_TIMEOUT = 30 * 60; // max timeout 30m
				while (repeatScanning) {
					final Apdu apduRecv = sendScanCommand(portType, baudRate,
							MAX_TIMEOUT);
					// process apdu recv
					if (apduRecv == null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(
										53250,
										BaseRespCode
												.getRespCodeMsg(53250));
							}
						});
						return; // exit while loop
					} else {
						if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (apduRecv.getStatus() == 28418) {
										// scan finished because user cancel
										listener.onFinish();
									} else {
										// other error
										listener.onError(
												apduRecv.getStatus(),
												BaseRespCode
														.getRespCodeMsg(apduRecv
																.getStatus()));
									}
								}
							});
							AppDebug.e("BaseController", "resp code != 9000");
							return; // exit while loop
						} else {
							byte[] rspData = apduRecv.getRspData();
							if (rspData == null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onError(
												53251,
												BaseRespCode
														.getRespCodeMsg(53251));
									}
								});
								AppDebug.e("BaseController", "no resp data");
								return; // exit while loop
							}
							final Hashtable<String, String> items = parseKeyValues(rspData);
							if (items.containsKey("result")) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onScaned(items.get("result"));
									}
								});
							}
						}
					}
				}
			}
		}).start();
	}

	public void printFormattedStr(final String formattedStr,
			final BasePrintFormattedStrListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String sendData = "";
				sendData = "formattedStr=" + formattedStr;
				AppDebug.d("BaseController", "send data string: " + sendData);

				BaseCmd cmd = BaseCmd.cmdTable
						.get(BaseEnum.CmdType.D820_PRINT_STRING);
				AppDebug.d("BaseController",
						"send hex: " + Convert.bcd2Str(sendData.getBytes()));
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
						sendData.getBytes(Charset.forName("UTF-8")));
				Apdu apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
				// process apdu recv
				if (apduRecv == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(
									53250,
									BaseRespCode
											.getRespCodeMsg(53250));
						}
					});
				} else {
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(apduRecv.getStatus(),
										BaseRespCode.getRespCodeMsg(apduRecv
												.getStatus()));
							}
						});
						AppDebug.e("BaseController", "resp code != 9000");
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onSucc();
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	private String appendParam(String sendData, String key, String value) {
		String retParams = "";
		if (value != null && !value.equals("")) {
			if (!sendData.equals("")) {
				retParams += "|";
			}
			retParams += (key + "=" + value);
		}
		return retParams;
	}

	public interface IRouting {
		void setRouteParam(BaseRouteParam param,
				BaseSetRouteParamListener listener);

		void getRouteParam(BaseGetRouteParamListener listener);

		BaseRoutingResp send(BaseEnum.EComPortType comPort,
				BaseLanAddress addr, byte[] data);

		BaseRoutingResp recv(BaseEnum.EComPortType comPort,
				BaseLanAddress addr, int expLen, int timeout);

		void clearBuffer(BaseEnum.EComPortType comPort, BaseLanAddress addr);
	}

	public IRouting getRoutingFunc() {
		return new IRouting() {
			@Override
			public BaseRoutingResp send(BaseEnum.EComPortType comPort,
					BaseLanAddress addr, byte[] data) {
				AppDebug.d("BaseController", ">>>routing-send");
				BaseRoutingResp ret = new BaseRoutingResp();

				try {
					if (comm == null) {
						AppDebug.e("BaseController", ">>>routing-may connect firstly!");
						ret.respCode = 53253;
						ret.respMsg = BaseRespCode
								.getRespCodeMsg(53253);
						return ret;
					}
					if (comPort == BaseEnum.EComPortType.LAN) {
						if ((addr == null) || (addr.getIp() == null)
								|| (addr.getIp().length() == 0)) {
							AppDebug.e("BaseController", ">>>routing-invalid BaseLanAddress");
							ret.respCode = 53258;
							ret.respMsg = BaseRespCode
									.getRespCodeMsg(53258);
							return ret;
						}
					}

					// assemble data to be sent
					byte[] sendData = new byte[12 + data.length + 2];
					// STX
					sendData[0] = stxByte;
					// nonLanFlag: 10000000b; lanFlag: 10100000b
					if (comPort != BaseEnum.EComPortType.LAN) {
						sendData[1] = nonLanFlag;
					} else {
						sendData[1] = lanFlag;
					}
					// link type: 0x01 bluetooth, 0x02 tcp
					if (comm instanceof CommBluetooth) {
						sendData[2] = 0x01;
					} else if (comm instanceof CommTcp) {
						sendData[2] = 0x02;
					}
					// init next 7 bytes
					sendData[3] = 0;
					sendData[4] = 0;
					sendData[5] = 0;
					sendData[6] = 0;
					sendData[7] = 0;
					sendData[8] = 0;
					sendData[9] = 0;
					// destination port
					if (comPort == BaseEnum.EComPortType.PINPAD) {
						sendData[3] = 0x03;
					} else if (comPort == BaseEnum.EComPortType.COM1) {
						sendData[3] = 0x04;
					} else if (comPort == BaseEnum.EComPortType.COM2) {
						sendData[3] = 0x05;
					} else if (comPort == BaseEnum.EComPortType.USB1) {
						sendData[3] = 0x07;
					} else if (comPort == BaseEnum.EComPortType.USB2) {
						sendData[3] = 0x08;
					} else if (comPort == BaseEnum.EComPortType.LAN) {
						byte[] ip = ipToBytes(addr.getIp());
						if (ip.length != 4) {
							AppDebug.e("BaseController", ">>>routing-invalid BaseLanAddress-ip");
							ret.respCode = 53258;
							ret.respMsg = BaseRespCode
									.getRespCodeMsg(53258);
							return ret;
						}
						sendData[3] = ip[0];
						sendData[4] = ip[1];
						sendData[5] = ip[2];
						sendData[6] = ip[3];
						sendData[7] = (byte) ((addr.getPort() >> 8) & 0xFF);
						sendData[8] = (byte) (addr.getPort() & 0xFF);
						if (addr.getProtoType() == BaseEnum.ELanProtoType.TCP) {
							sendData[9] = 0;
						} else if (addr.getProtoType() == BaseEnum.ELanProtoType.UDP) {
							sendData[9] = 1;
						} else if (addr.getProtoType() == BaseEnum.ELanProtoType.SSL) {
							sendData[9] = 2;
						}
					}
					byte[] dataLen = new byte[2];
					Convert.short2ByteArray((short) data.length, dataLen, 0);
					System.arraycopy(dataLen, 0, sendData, 10, 2);
					System.arraycopy(data, 0, sendData, 12, data.length);

					sendData[sendData.length - 2] = calcLrc(sendData, 0,
							sendData.length - 2);
					sendData[sendData.length - 1] = etxByte;

					AppDebug.d("BaseController", ">>>routing-sendData:"
							+ Convert.bcd2Str(sendData));
					comm.send(sendData);
					ret.respCode = swSuccess;
					ret.respMsg = BaseRespCode.getRespCodeMsg(swSuccess);
					return ret;
				} catch (CommException e) {
					e.printStackTrace();
					ret.respCode = 53250;
					ret.respMsg = BaseRespCode
							.getRespCodeMsg(53250);
					return ret;
				}
			}

			@Override
			public BaseRoutingResp recv(BaseEnum.EComPortType comPort,
					BaseLanAddress addr, int expLen, int timeout) {
				AppDebug.d("BaseController", "<<<routing-recv");
				BaseRoutingResp ret = new BaseRoutingResp();

				if ((comm == null)
						|| (comm.getConnectStatus() == IComm.ConnectStatus.DISCONNECTED)) {
					AppDebug.e("BaseController", "<<<routing-may connect firstly!");
					ret.respCode = 53253;
					ret.respMsg = BaseRespCode
							.getRespCodeMsg(ret.respCode);
					return ret;
				}

				BaseRoutingResp temp;
				RingBuffer localCacheRingBuffer = null;
				if (comPort != BaseEnum.EComPortType.LAN) {
					localCacheRingBuffer = getLocalCache(comPort, "", "", "");
				} else {
					if ((addr == null) || (addr.getIp() == null)
							|| (addr.getIp().length() == 0)) {
						AppDebug.e("BaseController", ">>>routing-invalid BaseLanAddress");
						ret.respCode = 53258;
						ret.respMsg = BaseRespCode
								.getRespCodeMsg(53258);
						return ret;
					}
					localCacheRingBuffer = getLocalCache(comPort, addr.getIp(),
							addr.getPort() + "", addr.getProtoType().toString());
				}

				long end = System.currentTimeMillis() + (timeout - 500);
				while (System.currentTimeMillis() < end) {
					if (localCacheRingBuffer.statusForRead()[0] >= expLen) {
						AppDebug.d("BaseController", "<<<routing-read from ringBuffer");
						byte[] temp1 = new byte[expLen];
						localCacheRingBuffer.read(temp1, 0, expLen);
						ret.respCode = swSuccess;
						ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
						ret.respData = temp1;
						return ret;
					}

					// try to communicate with base module:
					AppDebug.d("BaseController", "<<<routing-need commit with base");
					temp = communicateWithBase(timeout);
					if (temp.respCode != swSuccess) {
						AppDebug.w("BaseController","<<<routing-CommunicateWithBase error: "
																+ temp.respMsg);
					}
				}
				// timeout:
				AppDebug.e("BaseController", "<<<routing-recv timeout");
				final int realLen = localCacheRingBuffer.statusForRead()[0];
				if ((realLen < expLen) && (realLen > 0)) {
					// read from local ringBuffer
					AppDebug.w("BaseController",
							"<<<routing-recv no enough data,return real data");
					byte[] temp1 = new byte[realLen];
					localCacheRingBuffer.read(temp1, 0, realLen);
					ret.respCode = 53255;
					ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
					ret.respData = temp1;
					return ret;
				}
				AppDebug.e("BaseController", "<<<routing-recv nothing");
				ret.respCode = 53250;
				ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
				ret.respData = new byte[0];
				return ret;
			}

			@Override
			public void clearBuffer(BaseEnum.EComPortType comPort,
					BaseLanAddress addr) {
				AppDebug.d("BaseController", "###routing-routingReset");
				RingBuffer localRingBuffer = null;
				if ((comPort == BaseEnum.EComPortType.LAN) && (addr != null)) {
					localRingBuffer = getLocalCache(comPort, addr.getIp(),
							addr.getPort() + "", addr.getProtoType().toString());
				} else {
					localRingBuffer = getLocalCache(comPort, "", "", "");
				}
				if (localRingBuffer != null) {
					localRingBuffer.reset();
				}
			}

			@Override
			public void setRouteParam(BaseRouteParam param,
					BaseSetRouteParamListener listener) {
				setRouteParam2(param, listener);
			}

			@Override
			public void getRouteParam(BaseGetRouteParamListener listener) {
				getRouteParam2(listener);
			}
		};
	}

	private BaseRoutingResp communicateWithBase(int timeout) {
		AppDebug.d("BaseController", "<<<routing-routingCommunicateWithBase");
		BaseRoutingResp ret = new BaseRoutingResp();

		try {
			// recv header, 12 bytes
			comm.setTransTimeout(timeout);
			byte[] recvedHeader = comm.recv(12);
			AppDebug.d("BaseController",
					"<<<routing-recved header:"
							+ Convert.bcd2Str(recvedHeader));

			if (recvedHeader.length != 12) {
				AppDebug.e("BaseController", "<<<routing-recv header error");
				if (recvedHeader.length == 0) {
					ret.respCode = 53254;
				} else {
					ret.respCode = 53255;
				}
				ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
				return ret;
			}

			if (recvedHeader[0] != stxByte) {
				AppDebug.e("BaseController", "<<<routing-STX not 0x02");
				ret.respCode = 53256;
				ret.respMsg = BaseRespCode
						.getRespCodeMsg(53256);
				return ret;
			}

			byte lrc = calcLrc(recvedHeader, 0, 12);

			// recv body and tail: DataLen + LRC + ETX
			byte highByte = recvedHeader[10];
			byte lowByte = recvedHeader[11];
			int dataLen = 0x00;
			dataLen = ((highByte << 8) & 0xff00) | (lowByte & 0xff);
			AppDebug.d("BaseController", "<<<routing-dataLen=" + dataLen);
			byte[] recved = comm.recv(dataLen + 2);
			AppDebug.d("BaseController",
					"<<<routing recved body+tail:" + Convert.bcd2Str(recved));

			if (recved.length != (dataLen + 2)) {
				AppDebug.e("BaseController", "<<<routing-recv body and tail error");
				if (recved.length == 0) {
					ret.respCode = 53254;
				} else {
					ret.respCode = 53255;
				}
				ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
				return ret;
			}

			if (recved[dataLen + 1] != etxByte) {
				AppDebug.e("BaseController", "<<<routing-ETX not 0x03");
				ret.respCode = 53256;
				ret.respMsg = BaseRespCode
						.getRespCodeMsg(53256);
				return ret;
			}

			lrc = (byte) (lrc ^ calcLrc(recved, 0, dataLen));
			if (lrc != recved[dataLen]) {
				AppDebug.e("BaseController", "<<<routing-lrc error");
				ret.respCode = 53257;
				ret.respMsg = BaseRespCode
						.getRespCodeMsg(53257);
				return ret;
			}

			if ((recvedHeader[1] == nonLanFlag)
					|| (recvedHeader[1] == lanFlag)) {
				// recv success
				AppDebug.d("BaseController", "<<<routing-recved success");
				ret.respCode = swSuccess;
				ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
				byte[] dataReal = new byte[dataLen];
				System.arraycopy(recved, 0, dataReal, 0, dataLen);
				ret.respData = dataReal;
				AppDebug.d("BaseController",
						"<<<routing recved dataReal " + Convert.bcd2Str(dataReal));

				BaseEnum.EComPortType comType = null;
				String ip = "";
				String port = "";
				String protoType = "";
				RingBuffer localCacheRingBuffer = null;
				if ((recvedHeader[2] == 1) || (recvedHeader[2] == 2)) {
					localCacheRingBuffer = getLocalCache(comType, ip, port,
							protoType);
					localCacheRingBuffer.write(dataReal, dataLen);
					return ret;
				}
				if (recvedHeader[2] == 3) {
					AppDebug.d("BaseController", "<<<routing-recved data form pp");
					comType = BaseEnum.EComPortType.PINPAD;
				} else if (recvedHeader[2] == 4) {
					AppDebug.d("BaseController", "<<<routing-recved data form com1");
					comType = BaseEnum.EComPortType.COM1;
				} else if (recvedHeader[2] == 5) {
					AppDebug.d("BaseController", "<<<routing-recved data form com2");
					comType = BaseEnum.EComPortType.COM2;
				} else if (recvedHeader[2] == 6) {
					AppDebug.d("BaseController", "<<<routing-recved data form lan");
					comType = BaseEnum.EComPortType.LAN;
					ip = bytesToIp(recvedHeader, 3);
					highByte = recvedHeader[7];
					lowByte = recvedHeader[8];
					int p = 0x00;
					p = ((highByte << 8) & 0xff00) | (lowByte & 0xff);
					port = p + "";
					if (recvedHeader[9] == 0) {
						protoType = BaseEnum.ELanProtoType.TCP.toString();
					} else if (recvedHeader[9] == 1) {
						protoType = BaseEnum.ELanProtoType.UDP.toString();
					} else if (recvedHeader[9] == 2) {
						protoType = BaseEnum.ELanProtoType.SSL.toString();
					}
				} else if (recvedHeader[2] == 7) {
					AppDebug.d("BaseController", "<<<routing-recved data form usb1");
					comType = BaseEnum.EComPortType.USB1;
				} else if (recvedHeader[2] == 8) {
					AppDebug.d("BaseController", "<<<routing-recved data form usb2");
					comType = BaseEnum.EComPortType.USB2;
				} else {
					AppDebug.e("BaseController", "<<<routing-invalid frame");
					ret.respCode = 53256;
					ret.respMsg = BaseRespCode
							.getRespCodeMsg(53256);
					return ret;
				}

				localCacheRingBuffer = getLocalCache(comType, ip, port,
						protoType);
				localCacheRingBuffer.write(dataReal, dataLen);
				return ret;
			} else {
				// recv fail
				AppDebug.d("BaseController", "<<<routing recved fail ");
				Apdu apduRecv = new Apdu();
				ret.respCode = apduRecv.getStatus();
				ret.respMsg = BaseRespCode.getRespCodeMsg(ret.respCode);
				return ret;
			}
		} catch (CommException e) {
			AppDebug.e("BaseController", "<<<routing-CommException");
			e.printStackTrace();
			ret.respCode = 53250;
			ret.respMsg = BaseRespCode
					.getRespCodeMsg(ret.respCode);
			return ret;
		}
	}

	private RingBuffer getLocalCache(BaseEnum.EComPortType comType, String ip,
			String ipPort, String protoType) {
		if (ringBuffers == null) {
			ringBuffers = new Hashtable<String, RingBuffer>();
		}

		String key = "";
		if (comType != BaseEnum.EComPortType.LAN) {
			key = comType.toString();
		} else {
			// "LAN:ip:port:protoType"
			key = comType.toString() + ":" + ip + ":" + ipPort + ":"
					+ protoType;
		}
		if (!ringBuffers.containsKey(key)) {
			AppDebug.d("BaseController", "<<<routing-create local cache for: " + key);
			ringBuffers.put(key, new RingBuffer(cacheBufferSize));
		} else {
			AppDebug.d("BaseController", "<<<routing-get local cache for: " + key);
		}

		return ringBuffers.get(key);
	}

	private byte calcLrc(byte[] data, int offset, int len) {
		byte lrc = 0x00;
		for (int i = 0; i < len; i++) {
			lrc = (byte) (lrc ^ data[i + offset]);
		}
		return lrc;
	}

	private byte[] ipToBytes(String ip) {
		byte[] ret = new byte[4];
		String[] temp = ip.split("\\.");
		AppDebug.d("BaseController", "ip str split len: " + temp.length);
		if (temp.length != 4) {
			return new byte[0];
		}
		for (int i = 0; i < temp.length; i++) {
			AppDebug.d("BaseController", "ip:" + i + "=" + temp[i]);
			ret[i] = (byte) Integer.parseInt(temp[i]);
		}
		return ret;
	}

	private String bytesToIp(byte[] data, int offset) {
		String ret = "";
		if (data[offset] < 0) {
			ret += (256 + data[offset] + ".");
		} else {
			ret += (data[offset] + ".");
		}
		if (data[offset + 1] < 0) {
			ret += (256 + data[offset + 1] + ".");
		} else {
			ret += (data[offset + 1] + ".");
		}
		if (data[offset + 2] < 0) {
			ret += (256 + data[offset + 2] + ".");
		} else {
			ret += (data[offset + 2] + ".");
		}
		if (data[offset + 3] < 0) {
			ret += (256 + data[offset + 3]);
		} else {
			ret += data[offset + 3];
		}
		return ret;
	}

	private byte fileTypeToP2(BaseEnum.FileType type) {
		byte code = 0x01;
		switch (type) {
		case PROLIN_APP:
			code = 0x01;
			break;
		case PROLIN_APP_PARAM:
			code = 0x02;
			break;
		case PROLIN_SYS_LIB:
			code = 0x03;
			break;
		case PROLIN_AUP:
			code = 0x04;
			break;
		case PROLIN_OS_BUNDLE:
			code = 0x05;
			break;
		default:
			break;
		}
		return code;
	}

	private long getFileSize(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return errFileNotFound;
		}
		if (!file.isFile()) {
			return errNotFile;
		}
		return file.length();
	}

	private boolean isRegularFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}

		if (file.isFile()) {
			return true;
		}

		return false;
	}

	public void updateFirmware(final BaseEnum.FileType type,
			final String filePath, final BaseUpdateAppListener listener) {
		if ((baiFuTong == null) || (baiFuTong.isConnected() == false)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53253,
							BaseRespCode
									.getRespCodeMsg(53253));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}

		if (!isRegularFile(filePath)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(53252,
							BaseRespCode
									.getRespCodeMsg(53252));
				}
			});
			AppDebug.e("BaseController", "bt not connected");
			return;
		}
		final long totalSize = getFileSize(filePath);

		try {
			fileInputStream = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte fileTypeCode = fileTypeToP2(type);
				BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.UPDATE_FIRMWARE);
				byte[] lc = new byte[2];
				lc[1] = 0x04;
				short lc2 = Convert.byteArray2Short(lc, 0);
				byte[] para = new byte[4];
				Convert.int2ByteArray((int) totalSize, para, 0);
				Apdu apduSend = new Apdu(cmd.CLA, cmd.INS, (byte) 0x00,
						fileTypeCode, lc2, para);
				Apdu apduRecv = transceive(apduSend, 30 * 1000);
				while (true) {
					if(apduRecv==null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(
										53250,
										BaseRespCode
												.getRespCodeMsg(53250));
							}
						});
						return;
					}
					AppDebug.e("BaseController",
							"resp code = " + apduRecv.getStatus());
					if (apduRecv.getStatus() != BaseRespCode.SUCCESS) {
						AppDebug.e("BaseController", "resp code != 9000");
						final short status = apduRecv.getStatus();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(status,
										BaseRespCode.getRespCodeMsg(status));
							}
						});
						return;
					} else {
						byte[] dataResp = apduRecv.getRspData();
						if (dataResp == null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onError(
											53251,
											BaseRespCode
													.getRespCodeMsg(53251));
								}
							});
							return;
						}
						if (dataResp.length < 6) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onError(
											53251,
											BaseRespCode
													.getRespCodeMsg(53251));
								}
							});
							return;
						}
						int expectedTransLen = Convert.byteArray2Short(
								dataResp, 0);
						transferredLen = Convert.byteArray2Int(dataResp, 2);
						if ((expectedTransLen < 0) || (transferredLen < 0)) {
							AppDebug.e("BaseController", "invalid transfer length");
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onError(
											53251,
											BaseRespCode
													.getRespCodeMsg(53251));
								}
							});
							return;
						}
						if (transferredLen >= (int) totalSize) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucc();
								}
							});
							return;
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProgress(transferredLen,
											(int) totalSize);
								}
							});

							// send next apdu
							if (transferredLen + expectedTransLen < (int) totalSize) {
								// more
								byte[] value = new byte[expectedTransLen];
								try {
									fileInputStream.read(value, 0,
											expectedTransLen);
								} catch (IOException e) {
									e.printStackTrace();
								}
								apduSend = new Apdu(cmd.CLA, cmd.INS,
										(byte) 0x01, fileTypeCode,
										(short) expectedTransLen, value);
								value = null;
							} else {
								// end
								byte[] value = new byte[(int) totalSize
										- transferredLen];
								try {
									fileInputStream.read(value, 0,
											(int) totalSize - transferredLen);
								} catch (IOException e) {
									e.printStackTrace();
								}
								apduSend = new Apdu(cmd.CLA, cmd.INS,
										(byte) 0x02, fileTypeCode, (short) ((int) totalSize - transferredLen),
										value);
								value = null;
							}
							apduRecv = transceive(apduSend, 30 * 1000);
						}
					}
				}
			}
		});

		thread.start();
	}

	private synchronized Apdu transceive(Apdu apduSend, int timeout) {
		byte[] sendData = apduSend.packReqBytes();
		try {
			baiFuTong.send(sendData, timeout / 3);
			byte[] recvData = baiFuTong.recv(timeout);
			Apdu apduRecv = new Apdu();
			apduRecv.setRspData(recvData);
			return apduRecv;
		} catch (BaiFuTongException e) {
			AppDebug.e("BaseController", "send && recv error");
			e.printStackTrace();
			// connection lost: report status word 0x6F02
			if(e.getExceptionCode()==-110){
				Apdu apduRecv = new Apdu();
				byte[] temp=new byte[2];
				temp[0]=(byte) 0x6F;
				temp[1]=(byte) 0x02;
				apduRecv.setRspData(temp);
				return apduRecv;
			}
			return null;
		}
	}
	
	private Hashtable<String, String> parseKeyValues(byte[] data) {
		Hashtable<String, String> items = new Hashtable<String, String>();
		if ((data == null) || (data.length <= 0)) {
			return items;
		}
		String[] temp1 = new String(data).split("\\|");
		for (int i = 0; i < temp1.length; i++) {
			if (!temp1[i].contains("=")) {
				AppDebug.e("BaseController",
						"data format error, not format \"key=value\"");
				return new Hashtable<String, String>();
			}
			int position = temp1[i].indexOf("=");
			String key = temp1[i].substring(0, position);
			String value = temp1[i].substring(position + 1);
			AppDebug.d("BaseController", "key=" + "\"" + key + "\"" + "  "
					+ "value=" + "\"" + value + "\"");
			items.put(key, value);
		}
		return items;
	}
}
