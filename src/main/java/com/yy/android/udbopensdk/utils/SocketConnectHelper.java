/*
 * Races TCP connections to several addresses and hands the first one that succeeds to a listener.
 * tryConnect clears the shared list and starts one thread per address. Each GetConnect thread
 * connects and passes its socket, or null on failure, to addSocket. addSocket is synchronized on
 * the class, so only the first successful socket is kept and reported, and later ones are closed.
 */
package com.yy.android.udbopensdk.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketConnectHelper {
    /**
     * Holds at most the winning socket of the current round. It must be emptied before a new
     * round, or every new socket is closed as a loser.
     */
    private static List<Socket> connectlist = new ArrayList<>();
    public interface SocketConnectTopIpListener {
        void SocketConnectTop(Socket socket, long time, String message);
        void SocketConnectTopAllTimeOut();
        void SocketConnectTopError(String message);
    }
    public static class GetConnect implements Runnable{
        String ip;
        int port;
        SocketConnectTopIpListener listener;
        int connnettimeout;
        public GetConnect(String ip, int port, int connnettimeout, SocketConnectTopIpListener listener) {
            this.ip = ip;
            this.port = port;
            this.connnettimeout = connnettimeout;
            this.listener = listener;
        }
        @Override
        public void run() {
            long starttime = System.currentTimeMillis();
            String message="";
            Socket socket = null;
            message = "connect[" + ip + ":" + port + "]";
            socket = new Socket();
            InetSocketAddress remoteAddr = new InetSocketAddress(ip, port);
            try {
                // The timeout is given in seconds and converted to milliseconds here.
                socket.connect(remoteAddr, connnettimeout*1000);
            } catch (IOException e) {
                e.printStackTrace();
                message += "failed!" + e.getMessage();
                //执行失败
                try {
                    socket.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
                // A failed attempt passes a null socket on, and addSocket ignores it.
                socket = null;
            }
            long cost = System.currentTimeMillis() - starttime;
            addSocket(socket, cost, listener, message);
        }
    }

    public static void tryConnect(String[] iplist, String label, int defaultPort, int connnettimeout, SocketConnectTopIpListener listener) {
        if (iplist != null && iplist.length > 0) {
            synchronized (SocketConnectHelper.class) {
                connectlist.clear();
            }
            for (String singleIp : iplist) {
                // Entries may be "host:port" or a bare "host". The default port is used when no
                // port is given or when it falls outside 0 to 65535, so "host:99999" connects to
                // defaultPort. A non-numeric port makes Integer.parseInt throw in the caller's
                // thread.
                String[] ipanport = singleIp.split(":");
                int port = defaultPort;
                if (ipanport.length >= 2) {
                    port = Integer.parseInt(ipanport[1]);
                }
                if (port < 0 || port > 65535) {
                    port = defaultPort;
                }
                GetConnect getConnect = new GetConnect(ipanport[0], port, connnettimeout, listener);
                Thread t = new Thread(getConnect);
                t.start();
            }
        }else {
            if (listener != null) {
                listener.SocketConnectTopError("iplist  is null or size is 0!");
            }
        }
    }

    /**
     * Runs on the connecting threads, so the listener is called from one of them. The empty check
     * and the add happen under one lock, so even with several fast successes exactly one socket
     * reaches SocketConnectTop.
     */
    private static synchronized void addSocket(Socket socket, long cost, SocketConnectTopIpListener listener, String message) {
        if (socket != null) {
            if (!connectlist.isEmpty()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            connectlist.add(socket);
            if (connectlist.size() == 1) {
                listener.SocketConnectTop(socket, cost, message);
            }
        }
    }
}
