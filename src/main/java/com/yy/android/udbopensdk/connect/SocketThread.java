/*
 * Runs one request/response exchange over an already connected socket. A key-exchange frame is
 * sent and its reply read, then the caller's request is sent encrypted and its reply is decrypted,
 * parsed and delivered. Every frame is a 4-byte little-endian payload length followed by the
 * payload. getWriteData builds outgoing frames, while readStream, doReadAck and resizeBuffer
 * gather an incoming frame in repBuf and repIndex, which both phases share and which are reset
 * between them. Results and failures are posted to the main thread through handler.
 */
package com.yy.android.udbopensdk.connect;

import android.os.Handler;
import android.os.Looper;

import com.yy.android.errors.ErrorMessages;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.EncryptCipher;
import com.yy.android.udbopensdk.utils.UdbException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketThread implements Runnable {

    private static final String TAG = "SocketThread";
    /**
     * Longest time, in milliseconds, that either wait loop in run keeps polling for a reply before
     * treating the exchange as timed out (30 seconds).
     */
    public static long MAX_INTERVAL = 1000 * 30L;
    private static final int HEAD_SIZE_LEN = 4;                       //协议包头字节数
    /**
     * Starting capacity of repBuf. It is static and resizeBuffer overwrites it with each grown
     * size, so buffers allocated from it later start at that larger size.
     */
    private static int MAX_BUFFER = 2 * 1024;                         //最大缓存
    private static final int EACH_READ_SIZE = 1024;                   //每次读取字节数
    private static final int TIME_OUT = 15 * 1000;                    //超时时间

    private Socket socket;
    private ISocketParams mISocketParams;
    /**
     * Holds the frame being received, header included; repIndex counts the valid bytes in it.
     */
    private byte[] repBuf = new byte[MAX_BUFFER];
    private int repIndex = 0;
    private Handler handler;
    private ISocketCallBack iSocketCallBack;
    private ConnectorUtils connector;
    private String ip_port;

    /**
     * Set by the key exchange; when it or its cipher is null, encrypt and decrypt pass data
     * through unchanged.
     */
    private ConnectorUtils.ExchangeKeyResult exchangeKeyResult; // 加密用到

    public SocketThread(Socket socket, ISocketParams iSocketProxy, ISocketCallBack iSocketCallBack) {
        super();
        this.socket = socket;
        this.mISocketParams = iSocketProxy;
        this.iSocketCallBack = iSocketCallBack;
        this.connector = new ConnectorUtils();
        handler = new Handler(Looper.getMainLooper());
        // The peer is recorded as "ip:port" so that later outcomes can promote or drop that
        // address in SocketConnect. Any failure here leaves ip_port null.
        try {
            int port = this.socket.getPort();
            ip_port = this.socket.getInetAddress().getHostAddress() + ":" + port;
            OpenUdbSdk.INSTANCE.currip = ip_port;
        } catch (Exception e) {

        }
    }

    /**
     * Blocks on socket reads and busy-polls available(), so it must not run on the main thread. It
     * ends by posting a success or failure callback, and finally always releases the connection.
     */
    @Override
    public void run() {
        byte[] reqBuff;
        InputStream ipStream = null;
        boolean isTimeOut = false;
        byte[] result = null;
        OutputStream outputStream = null;
        try {
            boolean exchangeKeySucc = false;
            boolean sendDataRequest = false;

            long startTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();

            // Each blocking read waits at most 15 seconds; exceeding that raises
            // SocketTimeoutException, which is reported as -127.
            socket.setSoTimeout(TIME_OUT);
            socket.setTcpNoDelay(true);
            outputStream = socket.getOutputStream();
            // The key-exchange request goes out framed but unencrypted, since no cipher exists
            // yet.
            reqBuff = connector.getExchangeKeyReq();
            byte[] sendData = getWriteData(reqBuff);
            LogUtil.i(TAG, " sendData length = %s", sendData.length);
            outputStream.write(sendData);
            outputStream.flush();

            // Polls available() without sleeping. readStream is entered only when bytes are
            // waiting, and it returns true once a whole frame is in repBuf.
            while (true) {
                ipStream = socket.getInputStream();
                int ipStreamLen = ipStream.available();
                if (ipStreamLen > 0) {
                    LogUtil.i(TAG, " ipStream size = %s", ipStreamLen);
                    if (readStream(ipStream, false)) {
                        break;
                    }
                }
                // This first wait is measured from currentTime, taken at the start of run, so it
                // includes the time spent sending the request.
                if (System.currentTimeMillis() - currentTime <= MAX_INTERVAL) {
                    continue;
                }
                isTimeOut = true;
                break;
            }

            if (!isTimeOut && repBuf != null && repIndex > 0) {
                result = getProtoData();
                // An err of UNKNOWN is the only value treated as a successful key exchange.
                // Anything else leaves exchangeKeySucc false and ends in the -126 callback.
                exchangeKeyResult = connector.doExchangeKey(result);
                if (exchangeKeyResult != null
                        && exchangeKeyResult.err == ConnectReporter.ConnectErr.UNKNOWN) {
                    exchangeKeySucc = true;
                    result = null;
                    repBuf = null;
                    repIndex = 0;
                    // The buffer is emptied before the data phase so the reply frame starts at
                    // index 0. It is reallocated at the current MAX_BUFFER size.
                    repBuf = new byte[MAX_BUFFER];
                    LogUtil.i(TAG, "parser result != null");

                    byte[] reqData = mISocketParams.getReqByteData();
                    sendData = getWriteData(reqData);
                    outputStream = socket.getOutputStream();
                    // The whole frame is encrypted, length header included, unlike the
                    // key-exchange request.
                    outputStream.write(encrypt(sendData));
                    outputStream.flush();
                    sendDataRequest = true;
                    LogUtil.i(TAG, "server = %s, sendDataRequest length = %s ", socket.getInetAddress().getHostAddress(), sendData.length);
                    startTime = System.currentTimeMillis();
                    while (true) {
                        ipStream = socket.getInputStream();
                        int repStreamLen = ipStream.available();
                        if (repStreamLen > 0) {
                            LogUtil.i(TAG, " repStreamLen size = %s", repStreamLen);
                            // Passing isData as true makes readStream decrypt each chunk before it
                            // is added to the frame.
                            if (readStream(ipStream, true)) {
                                break;
                            }
                        }
                        if (System.currentTimeMillis() - startTime <= MAX_INTERVAL) {
                            continue;
                        }
                        isTimeOut = true;
                        LogUtil.e(TAG, " " + "connect too long ,no data back remote_ip[" + CommonUtils.GetPeerIP(socket) + ":" + CommonUtils.GetPeerPort(socket) + "]");
                        break;
                    }
                }
            }

            // A timeout, a failed key exchange and an unsent request all produce the same -126
            // failure.
            if (isTimeOut || !exchangeKeySucc || !sendDataRequest) {
                networkTimeout(iSocketCallBack);
            } else {
                handleResult();
            }
            repIndex = 0;
            repBuf = null;
            LogUtil.i(TAG, " finish  run ");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            SocketConnect.INSTANCE.removeBestIpPort(ip_port);
            transMsgFail(iSocketCallBack, ErrorMessages.describeError(-127));
            LogUtil.i(TAG, " SocketTimeoutException :" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            SocketConnect.INSTANCE.removeBestIpPort(ip_port);
            transMsgFail(iSocketCallBack, ErrorMessages.describeError(-128));
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } catch (UdbException e) {
            e.printStackTrace();
            SocketConnect.INSTANCE.removeBestIpPort(ip_port);
            transMsgFail(iSocketCallBack, "-131##" + e.getMessage());
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } catch (Exception e) {
            transMsgFail(iSocketCallBack, ErrorMessages.describeError(-129));
            e.printStackTrace();
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } finally {
            // Runs on every path so that SocketConnect forgets this request and the streams and
            // socket are closed.
            SocketConnect.INSTANCE.removeConnect(mISocketParams);
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (ipStream != null) {
                    ipStream.close();
                }
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the buffered reply into a callback. No ack gives -123, a successful ack without data
     * gives -124, and data that yields no IUdbResult gives -125. A non-success ack is mapped by
     * the Result overload of transMsgFail.
     */
    private void handleResult() {
        byte[] result = getProtoData();
        UdbProtoParser.TransMsgAck ack = mISocketParams.parseResultAck(result);
        if (ack == null) {
            transMsgFail(iSocketCallBack, ErrorMessages.describeError(-123));
        } else if (ack.result == UdbProtoParser.TransMsgAck.Result.SUCCESS) {
            UdbProtoParser.UdbProto data = mISocketParams.parseResultData(ack);
            if (data != null) {
                IUdbResult iUdbResult = mISocketParams.transResultData(data);
                if (iUdbResult != null) {
                    transMsgSuc(iSocketCallBack, iUdbResult);
                } else {
                    transMsgFail(iSocketCallBack, ErrorMessages.describeError(-125));
                }
            } else {
                transMsgFail(iSocketCallBack, ErrorMessages.describeError(-124));
            }
        } else {
            transMsgFail(iSocketCallBack, ack.result);
        }
    }

    /**
     * Only a full success marks this address as the best one, and that happens on the main thread
     * just before the caller's onResult.
     */
    private void transMsgSuc(final ISocketCallBack iSocketCallBack, final IUdbResult udbResult) {
        LogUtil.i(TAG, " reqData length ,== null %s  ", udbResult == null);
        LogUtil.i(TAG, " ISocketCallBack  ,== null %s  ", iSocketCallBack == null);
        final long time = System.currentTimeMillis();
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, " doCallBack  ,time: %s  ", System.currentTimeMillis() - time);
                    SocketConnect.INSTANCE.setBestIpPort(ip_port);
                    iSocketCallBack.onResult(udbResult, mISocketParams.getAccountData(udbResult));
                }
            });
        }
    }

    /**
     * Posted to the main thread, where the address is removed from the best list before onFail
     * reports -126.
     */
    private void networkTimeout(final ISocketCallBack iSocketCallBack) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SocketConnect.INSTANCE.removeBestIpPort(ip_port);
                    iSocketCallBack.onFail(ErrorMessages.describeError(-126));
                }
            });
        }
    }

    /**
     * Maps INVALID_PARAM to -132, TIMEOUT to -133 and every other result to -134, all reported on
     * the main thread.
     */
    private void transMsgFail(final ISocketCallBack iSocketCallBack, final UdbProtoParser.TransMsgAck.Result result) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result == UdbProtoParser.TransMsgAck.Result.INVALID_PARAM) {
                        iSocketCallBack.onFail(ErrorMessages.describeError(-132));
                    } else if (result == UdbProtoParser.TransMsgAck.Result.TIMEOUT) {
                        iSocketCallBack.onFail(ErrorMessages.describeError(-133));
                    } else {
                        iSocketCallBack.onFail(ErrorMessages.describeError(-134));
                    }
                }
            });
        }
    }

    private void transMsgFail(final ISocketCallBack iSocketCallBack, final String msg) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iSocketCallBack.onFail(msg);
                }
            });
        }
    }

    /**
     * Strips the 4-byte length header; for example, repIndex 104 gives a 100-byte payload. Fewer
     * than 4 buffered bytes gives null.
     */
    private byte[] getProtoData() {
        byte[] result = null;
        if (repIndex - HEAD_SIZE_LEN >= 0) {
            result = new byte[repIndex - HEAD_SIZE_LEN];
            System.arraycopy(repBuf, HEAD_SIZE_LEN, result, 0, repIndex - HEAD_SIZE_LEN);
        }
        return result;
    }

    /**
     * Appends one chunk and checks it against the header. A frame is complete when repIndex equals
     * the declared length plus 4, and a negative length or extra bytes throw UdbException. For
     * example, header 100 completes at 104 bytes, and 110 bytes throws.
     */
    private boolean doReadAck(byte[] ipBuf, int len, boolean isData) throws IOException, UdbException {
        resizeBuffer(repIndex + len, isData);
        System.arraycopy(ipBuf, 0, repBuf, repIndex, len);
        repIndex += len;
        // 包头解析
        int cli_head_len = getLittleEndianInt(repBuf, 0);
        LogUtil.i(TAG, "  head length = %s , Index = %s", cli_head_len, repIndex);
        if (cli_head_len < 0) {
            throw new UdbException(String.format("invalid head length(%d) repIndex(%d)", cli_head_len, repIndex));
        }

        // Grows the buffer toward the declared length as soon as the header is known.
        resizeBuffer(Math.max(cli_head_len, len), isData);
        if (repIndex >= HEAD_SIZE_LEN && repIndex > cli_head_len + HEAD_SIZE_LEN) {
            throw new UdbException(String.format("received more than head length(%d) repIndex(%d)", cli_head_len, repIndex));
        }
        return repIndex == cli_head_len + HEAD_SIZE_LEN;
    }

    /**
     * Grows repBuf when len exceeds its capacity, keeping the first repIndex bytes. A request over
     * 2 MiB throws UdbException instead of allocating.
     */
    private void resizeBuffer(int len, boolean isData) throws IOException, UdbException {
        boolean needResize = len > repBuf.length;
        LogUtil.i(TAG, String.format("resizeBuffer bytes buffer size len:%d repIndex:%d", len, repIndex));
        if (needResize) {
            final int MAX_RECIVE_SIZE = 2 * 1024 * 1024;
            if (len > MAX_RECIVE_SIZE) {
                LogUtil.i(TAG, "Expect " + len + " bytes buffer size. maybe OOM. give up");
                byte[] tmp = new byte[16 - 4];
                System.arraycopy(repBuf, 0, tmp, 0, tmp.length);
                throw new UdbException(String.format("too large buffer size(%d) " +
                        "repIndex(%d) read(%s) databuff_16(%s)", len, repIndex, isData ? "receive data" : "receive rsa key", new String(tmp)));
            }
            // Rounds up to whole read-sized blocks plus one spare block; for example, 3000 becomes
            // (2 + 2) * 1024 = 4096.
            len = ((len / EACH_READ_SIZE) + 2) * EACH_READ_SIZE;
            byte[] tempbuffer = new byte[len];
            System.arraycopy(repBuf, 0, tempbuffer, 0, repIndex);
            repBuf = tempbuffer;
            MAX_BUFFER = len;
        }
    }

    /**
     * Reads 1024-byte chunks until doReadAck reports a complete frame (true) or the stream ends
     * (false, after which run keeps polling). A read that blocks past the socket timeout throws
     * SocketTimeoutException to run.
     */
    public boolean readStream(InputStream inputStream, boolean isData) throws IOException, UdbException {
        boolean readFinish = false;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] tmp = new byte[EACH_READ_SIZE];
        while (true) {
            int read = inputStream.read(tmp);
            if (read == -1) {
                LogUtil.i(TAG, " before return ");
                return readFinish;
            }
            LogUtil.i(TAG, " readStream ");
            byteArrayOutputStream.write(tmp, 0, read);
            if (isData) {
                // Decryption happens in place on the chunk before doReadAck copies it, so repBuf
                // holds plain text, including the header.
                decrypt(tmp, 0, read);
            }
            readFinish = doReadAck(tmp, read, isData);
            if (readFinish) {
                return true;
            } else {
                byteArrayOutputStream.write(tmp, 0, read);
            }
        }
    }

    /**
     * Prefixes the payload with its length as a 4-byte little-endian int; for example, a 300-byte
     * request gets the header bytes 2C 01 00 00.
     */
    private byte[] getWriteData(byte[] reqData) {
        int reqLength = reqData.length;
        LogUtil.i(TAG, " getWriteData length = %s ", reqLength);
        ByteBuffer lengthBuf = ByteBuffer.allocate(HEAD_SIZE_LEN);
        lengthBuf.order(ByteOrder.LITTLE_ENDIAN);
        lengthBuf.putInt(reqLength);
        lengthBuf.flip();
        byte[] result = new byte[HEAD_SIZE_LEN + reqData.length];
        System.arraycopy(lengthBuf.array(), 0, result, 0, HEAD_SIZE_LEN);
        System.arraycopy(reqData, 0, result, HEAD_SIZE_LEN, reqData.length);
        return result;
    }

    /**
     * Assembles four bytes, least significant first, masking each so that sign extension cannot
     * spread into higher bits. For example, bytes 10 00 00 00 give 16.
     */
    public static int getLittleEndianInt(byte[] b, int start) {
        return ((b[start + 0]) & 0xff)
                | ((b[start + 1] << 8) & 0xff00)
                | ((b[start + 2] << 16) & 0xff0000)
                | ((b[start + 3] << 24) & 0xff000000);
    }

    // 加密方法
    protected byte[] encrypt(final byte[] data) {
        if (exchangeKeyResult == null) {
            return data;
        }
        if (exchangeKeyResult.cipher == null) {
            return data;
        }

        LogUtil.i(TAG, " encrypt  begin ");
        return exchangeKeyResult.cipher.encrypt(data);
    }

    // 解密接口
    protected void decrypt(byte[] buf, int start, int len) {
        // Decrypts in place over start..start+len; without a cipher the buffer is left as
        // received.
        if (exchangeKeyResult == null) {
            return;
        }
        if (exchangeKeyResult.cipher == null) {
            return;
        }
        exchangeKeyResult.cipher.decrypt(buf, start, len);
    }
}
