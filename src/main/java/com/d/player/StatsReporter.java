/*
 * Builds StatsRecord entries for playback analytics events, each tagged with a numeric type (7
 * session start, 0 play, 1 buffer, 2 seek, 3 playback, 5 open, 6 network probe) and a common block
 * of identity fields taken from a shared Session. configure fills in that identity. startSession
 * assigns the playId that links later events, and createPlayEvent stores the video IP that the
 * buffer, seek, playback and probe records repeat. Those four builders need a non-empty playId, so
 * startSession must run first: without one, seek, buffer and probe return null and playback falls
 * back to an open record. Records are only built and returned; nothing here sends them.
 */
package com.d.player;

import android.content.Context;

import com.media.player.dns.DnsClient;
import com.yy.stats.record.StatsRecord;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class StatsReporter
{
  /**
   * Mutable state shared by every builder: identity fields change only through configure and
   * setAppId, playId only through startSession, and videoIp through startSession and
   * createPlayEvent.
   */
  private Session session = new Session();

  private Context context = null;

  public StatsReporter(Context context)
  {
    // context is used only to look up the network type in createPlayEvent; when it is null, that
    // field is reported as 0.
    this.context = context;
  }

  public void configure(int mode, long userId, String sysVersion, String deviceId, String appId, String appVersion, String sdkVersion, String appKey)
  {
    this.session.sdkName = "webplayersdk";
    this.session.mode = mode;
    this.session.userId = userId;
    // platform and sysType are fixed constants, written to every record as "platform" and "sys".
    this.session.platform = 2;
    this.session.sysType = 0;
    this.session.sysVersion = sysVersion;
    this.session.deviceId = deviceId;
    this.session.appId = appId;
    this.session.appVersion = appVersion;
    this.session.sdkVersion = sdkVersion;
    this.session.appKey = appKey;
  }

  public void setAppId(String appId)
  {
    // Replaces only the appid; the other identity fields set by configure stay as they were.
    this.session.appId = appId;
  }

  public StatsRecord createOpenEvent(String videoUrl, long playTs)
  {
    StatsRecord record = new StatsRecord();

    // time is seconds since the epoch stored as a long, unlike the int-cast seconds in the seek,
    // buffer, playback and probe records; play_ts is passed through in whatever unit the caller
    // uses.
    record.put("time", System.currentTimeMillis() / 1000);

    record.put("uid", this.session.userId);
    // This playid is a fresh random UUID that is not stored in the session, so it is independent
    // of session.playId and of the playid in every other record.
    record.put("playid", UUID.randomUUID().toString());
    record.put("mode", this.session.mode);
    record.put("type", 5);
    record.put("appkey", this.session.appKey);
    record.put("appid", this.session.appId);
    record.put("deviceid", this.session.deviceId);
    // video_ip is written empty regardless of session state.
    record.put("video_ip", "");

    record.put("platform", this.session.platform);
    record.put("sys", this.session.sysType);
    record.put("sys_ver", this.session.sysVersion);
    record.put("app_ver", this.session.appVersion);
    record.put("sdk_ver", this.session.sdkVersion);
    record.put("video_url", videoUrl);
    record.put("play_ts", playTs);
    return record;
  }


    /**
     * Builds the type-0 play record from the caller's values, the metrics map, the device's DNS
     * servers and network type, and the DnsClient client IP.
     */
    public StatsRecord createPlayEvent(String videoUrl, String traceId, long playTs, int width, int height, int downloadSpeed, int firstBufferTime, Map<String, Object> metrics)
    {
        int m3u8DnsTime;
        int dnsTime;
        int redirectDnsTime;
        int m3u8ConnTime;
        int m3u8RttTime;
        int m3u8GetTime;
        int videoGetTime;
        int totalProcessTime;
        // DNS servers are read again on every call; dns1 and dns2 stay empty when fewer than one
        // or two distinct servers are found.
        ArrayList<String> dnsServers = NetworkUtils.getDnsServers();
        String dns1 = "";
        if (dnsServers.size() >= 1)
            dns1 = dnsServers.get(0);
        String dns2 = "";
        if (dnsServers.size() >= 2)
            dns2 = dnsServers.get(1);
        int networkType = 0;
        if (this.context != null)
            networkType = NetworkUtils.getNetworkType(this.context);
        if (videoUrl == null)
            videoUrl = "";
        String videoIp = "";
        // The metrics map is optional: with null metrics every metric field below is 0 or an empty
        // string, and total_process_time is 0.
        if ((metrics != null) && (metrics.get("videoIP") != null))
            videoIp = (String)metrics.get("videoIP");
        m3u8DnsTime = 0;
        dnsTime = 0;
        redirectDnsTime = 0;
        m3u8ConnTime = 0;
        m3u8RttTime = 0;
        m3u8GetTime = 0;
        videoGetTime = 0;
        totalProcessTime = 0;
        // Each timing value, if present, must be a Long or the cast throws ClassCastException, and
        // it is narrowed to int. Example: firstBufferTime 900 with m3u8Dns 40, dns 30, redirectDns
        // 0, m3u8Conn 60, m3u8Rtt 50, m3u8Get 120 and videoGet 300 gives 900-600=300; had they
        // summed to 1000, the result would be clamped to 0.
        if (metrics != null)
        {
            if (metrics.get("m3u8DnsTime") != null){
                m3u8DnsTime = ((Long)metrics.get("m3u8DnsTime")).intValue();
            }
            else{
                m3u8DnsTime = 0;
            }
            if (metrics.get("dnsTime") != null){
                dnsTime = ((Long)metrics.get("dnsTime")).intValue();
            }
            else{
                dnsTime = 0;
            }
            if (metrics.get("redirectDnsTime") != null){
                redirectDnsTime = ((Long)metrics.get("redirectDnsTime")).intValue();
            }
            else{
                redirectDnsTime = 0;
            }
            if (metrics.get("m3u8ConnTime") != null){
                m3u8ConnTime = ((Long)metrics.get("m3u8ConnTime")).intValue();
            }
            else{
                m3u8ConnTime = 0;
            }
            if (metrics.get("m3u8RttTime") != null){
                m3u8RttTime = ((Long)metrics.get("m3u8RttTime")).intValue();
            }
            else{
                m3u8RttTime = 0;
            }
            if (metrics.get("m3u8GetTime") != null){
                m3u8GetTime = ((Long)metrics.get("m3u8GetTime")).intValue();
            }
            else{
                m3u8GetTime = 0;
            }
            if (metrics.get("videoGetTime") != null){
                videoGetTime = ((Long)metrics.get("videoGetTime")).intValue();
            }
            else{
                videoGetTime = 0;
            }
            // time of the first buffering not covered by any measured network phase
            totalProcessTime = Math.max(firstBufferTime - m3u8DnsTime - dnsTime - redirectDnsTime - m3u8ConnTime - m3u8RttTime - m3u8GetTime - videoGetTime, 0);
        }
        // Stored before the record is built so that later seek, buffer, playback and probe records
        // report the same IP; it becomes empty when metrics has no videoIP.
        this.session.videoIp = videoIp;
        StatsRecord record = new StatsRecord();
        record.put("time", System.currentTimeMillis() / 1000);
        record.put("uid", this.session.userId);
        // The session playId is null if startSession has not run yet; this builder writes it
        // without the guard used by the seek, buffer and probe builders.
        record.put("playid", this.session.playId);
        record.put("mode", this.session.mode);
        record.put("type", 0);
        record.put("appkey", this.session.appKey);
        record.put("appid", this.session.appId);
        record.put("deviceid", this.session.deviceId);
        record.put("platform", this.session.platform);
        record.put("sys", this.session.sysType);
        record.put("sys_ver", this.session.sysVersion);
        record.put("app_ver", this.session.appVersion);
        record.put("sdk_ver", this.session.sdkVersion);
        record.put("video_url", videoUrl);
        record.put("trace_id", traceId);
        record.put("play_ts", playTs);
        record.put("dns1", dns1);
        record.put("dns2", dns2);
        record.put("width", width);
        record.put("height", height);
        record.put("network", networkType);
        record.put("dl_speed", downloadSpeed);
        record.put("first_buf_time", firstBufferTime);
        // Optional metrics must have their expected boxed types: Long for times and sizes, Integer
        // for connTimeout, m3u8ConnTimeout, redirectConnTimeout and redirectFlag, and String for
        // IPs and the redirect URL; a missing key gives 0 or an empty string.
        record.put("bitrate", (metrics != null) && (metrics.get("bitrate") != null) ? ((Long)metrics.get("bitrate")).intValue() : 0);

        record.put("video_ip", (metrics != null) && (metrics.get("videoIP") != null) ? (String)metrics.get("videoIP") : "");
        record.put("dns_time", dnsTime);
        record.put("conn_time", (metrics != null) && (metrics.get("connTime") != null) ? ((Long)metrics.get("connTime")).intValue() : 0);
        record.put("conn_timeout", (metrics != null) && (metrics.get("connTimeout") != null) ? ((Integer)metrics.get("connTimeout")).intValue() : 0);
        record.put("rtt_time", (metrics != null) && (metrics.get("rttTime") != null) ? ((Long)metrics.get("rttTime")).intValue() : 0);

        record.put("m3u8_ip", (metrics != null) && (metrics.get("m3u8IP") != null) ? (String)metrics.get("m3u8IP") : "");
        // m3u8_size is the only metric kept as a long rather than narrowed to int.
        record.put("m3u8_size", (metrics != null) && (metrics.get("m3u8Size") != null) ? ((Long)metrics.get("m3u8Size")).longValue() : 0L);
        record.put("m3u8_dns_time", m3u8DnsTime);
        record.put("m3u8_conn_time", m3u8ConnTime);
        record.put("m3u8_conn_timeout", (metrics != null) && (metrics.get("m3u8ConnTimeout") != null) ? ((Integer)metrics.get("m3u8ConnTimeout")).intValue() : 0);
        record.put("m3u8_rtt_time", m3u8RttTime);

        record.put("redirect_flag", (metrics != null) && (metrics.get("redirectFlag") != null) ? ((Integer)metrics.get("redirectFlag")).intValue() : 0);
        record.put("redirect_url", (metrics != null) && (metrics.get("redirectURL") != null) ? (String)metrics.get("redirectURL") : "");
        record.put("redirect_ip", (metrics != null) && (metrics.get("redirectIP") != null) ? (String)metrics.get("redirectIP") : "");
        record.put("redirect_dns_time", redirectDnsTime);
        record.put("redirect_conn_time", (metrics != null) && (metrics.get("redirectConnTime") != null) ? ((Long)metrics.get("redirectConnTime")).intValue() : 0);
        record.put("redirect_conn_timeout", (metrics != null) && (metrics.get("redirectConnTimeout") != null) ? ((Integer)metrics.get("redirectConnTimeout")).intValue() : 0);
        record.put("redirect_rtt_time", (metrics != null) && (metrics.get("redirectRttTime") != null) ? ((Long)metrics.get("redirectRttTime")).intValue() : 0);
        record.put("dl_time", (metrics != null) && (metrics.get("downloadTime") != null) ? ((Long)metrics.get("downloadTime")).intValue() : 0);
        record.put("dl_size", (metrics != null) && (metrics.get("downloadSize") != null) ? ((Long)metrics.get("downloadSize")).intValue() : 0);
        record.put("m3u8_get_time", m3u8GetTime);
        record.put("video_dl_size", (metrics != null) && (metrics.get("videoDownloadSize") != null) ? ((Long)metrics.get("videoDownloadSize")).intValue() : 0);
        record.put("video_get_time", videoGetTime);
        record.put("demux_cost", (metrics != null) && (metrics.get("demuxCost") != null) ? ((Long)metrics.get("demuxCost")).intValue() : 0);
        record.put("probe_cost", (metrics != null) && (metrics.get("probeCost") != null) ? ((Long)metrics.get("probeCost")).intValue() : 0);
        record.put("total_process_time", totalProcessTime);
        // The client IP from DnsClient.getInstance() is reported, or an empty string when it
        // returns null.
        DnsClient dnsClient = DnsClient.getInstance();
        record.put("dns_client_ip", dnsClient.getClientIp() != null ? dnsClient.getClientIp() : "");
        return record;
    }

  public StatsRecord createSeekEvent(int seekBufferTime, int seekCount)
  {
    // Returns null when startSession has not yet set a playId, so callers must handle a null
    // record.
    if ((this.session.playId == null) || (this.session.playId.equals("")))
      return null;
    StatsRecord record = new StatsRecord();
    // time is cast to int seconds here, as in the buffer, playback and probe records.
    record.put("time", (int)(System.currentTimeMillis() / 1000L));
    record.put("uid", this.session.userId);
    record.put("playid", this.session.playId);
    record.put("mode", this.session.mode);
    record.put("type", 2);
    record.put("appkey", this.session.appKey);
    record.put("appid", this.session.appId);
    record.put("deviceid", this.session.deviceId);
    record.put("video_ip", this.session.videoIp);
    record.put("platform", this.session.platform);
    record.put("sys", this.session.sysType);
    record.put("sys_ver", this.session.sysVersion);
    record.put("app_ver", this.session.appVersion);
    record.put("sdk_ver", this.session.sdkVersion);
    record.put("seek_buf_time", seekBufferTime);
    record.put("seek_count", seekCount);
    return record;
  }

  public StatsRecord createBufferEvent(int bufferTime, int bufferCount)
  {
    // Same guard as the seek builder: with no playId, no buffer record is built and null is
    // returned.
    if ((this.session.playId == null) || (this.session.playId.equals("")))
      return null;
    StatsRecord record = new StatsRecord();
    record.put("time", (int)(System.currentTimeMillis() / 1000L));
    record.put("uid", this.session.userId);
    record.put("playid", this.session.playId);
    record.put("mode", this.session.mode);
    record.put("type", 1);
    record.put("appkey", this.session.appKey);
    record.put("appid", this.session.appId);
    record.put("deviceid", this.session.deviceId);
    record.put("video_ip", this.session.videoIp);
    record.put("platform", this.session.platform);
    record.put("sys", this.session.sysType);
    record.put("sys_ver", this.session.sysVersion);
    record.put("app_ver", this.session.appVersion);
    record.put("sdk_ver", this.session.sdkVersion);
    record.put("buf_time", bufferTime);
    record.put("buf_count", bufferCount);
    return record;
  }

  public StatsRecord createPlaybackEvent(String videoUrl, int seekBufferTime, int seekCount, int bufferTime, int bufferCount, int playTime, int httpError, int downloadComplete)
  {
    // Playback summaries always use type 3; the shared builder takes the type as a parameter.
    return buildPlaybackEvent(videoUrl, seekBufferTime, seekCount, bufferTime, bufferCount, playTime, httpError, downloadComplete, 3);
  }

  private StatsRecord buildPlaybackEvent(String videoUrl, int seekBufferTime, int seekCount, int bufferTime, int bufferCount, int playTime, int httpError, int downloadComplete, int type)
  {
    // A null URL becomes empty, so the fallback open record gets a non-null video_url.
    if (videoUrl == null)
      videoUrl = "";
    if ((this.session.playId == null) || (this.session.playId.equals("")))
    {
        // With no playId, this returns a type-5 open record with its own random playid and the
        // current time in milliseconds as play_ts instead of a playback record; the counters
        // passed in are dropped.
        return createOpenEvent(videoUrl, System.currentTimeMillis());
    }
    StatsRecord record = new StatsRecord();
    record.put("time", (int)(System.currentTimeMillis() / 1000L));
    record.put("uid", this.session.userId);
    record.put("playid", this.session.playId);
    record.put("mode", this.session.mode);
    record.put("type", type);
    record.put("appkey", this.session.appKey);
    record.put("appid", this.session.appId);
    record.put("deviceid", this.session.deviceId);
    record.put("video_ip", this.session.videoIp);
    record.put("platform", this.session.platform);
    record.put("sys", this.session.sysType);
    record.put("sys_ver", this.session.sysVersion);
    record.put("app_ver", this.session.appVersion);
    record.put("sdk_ver", this.session.sdkVersion);
    record.put("seek_buf_time", seekBufferTime);
    record.put("seek_count", seekCount);
    record.put("buf_time", bufferTime);
    record.put("buf_count", bufferCount);
    record.put("play_time", playTime);
    record.put("http_err", httpError);
    record.put("dl_complete", downloadComplete);
    return record;
  }


  /**
   * 创建一个网络状况检测事件，上报检测到的网络质量信息，便于进行网络质量分析
   */
  public StatsRecord createNetworkProbeEvent(int delay, int jitter, int packet_loss, String test_host1, int test_host1_delay, int test_host1_jitter, int test_host1_packetlost, String test_host2, int test_host2_delay, int test_host2_jitter, int test_host2_packetlost)
  {
      // Probe results are reported only inside a session; otherwise null is returned.
      if ((this.session.playId == null) || (this.session.playId.equals("")))
      {
          return null;
      }
      StatsRecord record = new StatsRecord();
      record.put("time", (int)(System.currentTimeMillis() / 1000L));
      record.put("uid", this.session.userId);
      record.put("playid", this.session.playId);
      record.put("mode", this.session.mode);
      record.put("type", 6);
      record.put("appkey", this.session.appKey);
      record.put("appid", this.session.appId);
      record.put("deviceid", this.session.deviceId);
      record.put("video_ip", this.session.videoIp);
      record.put("platform", this.session.platform);
      record.put("sys", this.session.sysType);
      record.put("sys_ver", this.session.sysVersion);
      record.put("app_ver", this.session.appVersion);
      record.put("sdk_ver", this.session.sdkVersion);

      // The first three values describe the video IP; the two test hosts and their results follow,
      // each written as passed.
      record.put("videoip_delay", delay);
      record.put("videoip_jitter", jitter);
      record.put("videoip_packetloss", packet_loss);

      record.put("testip1", test_host1);
      record.put("testip1_delay", test_host1_delay);
      record.put("testip1_jitter", test_host1_jitter);
      record.put("testip1_packetloss", test_host1_packetlost);

      record.put("testip2", test_host2);
      record.put("testip2_delay", test_host2_delay);
      record.put("testip2_jitter", test_host2_jitter);
      record.put("testip2_packetloss", test_host2_packetlost);
      return record;
  }

    public StatsRecord startSession(String videoUrl, long playTs)
    {
        // Each call starts a new session: a fresh playId shared by all later records until the
        // next call, and videoIp cleared until createPlayEvent sets it.
        this.session.playId = UUID.randomUUID().toString();
        this.session.videoIp = "";
        if (videoUrl == null)
            videoUrl = "";
        StatsRecord record = new StatsRecord();
        record.put("time", System.currentTimeMillis() / 1000);
        record.put("uid", this.session.userId);
        record.put("playid", this.session.playId);
        record.put("mode", this.session.mode);
        // This type-7 record carries the new playId, so it is the first record linked to this
        // session.
        record.put("type", 7);
        record.put("appkey", this.session.appKey);
        record.put("appid", this.session.appId);
        record.put("deviceid", this.session.deviceId);
        record.put("video_ip", this.session.videoIp);
        record.put("platform", this.session.platform);
        record.put("sys", this.session.sysType);
        record.put("sys_ver", this.session.sysVersion);
        record.put("app_ver", this.session.appVersion);
        record.put("sdk_ver", this.session.sdkVersion);
        record.put("video_url", videoUrl);
        record.put("play_ts", playTs);
        return record;
    }

  public String getPlayId()
  {
    // null until startSession runs for the first time.
    return this.session.playId;
  }

  /**
   * Plain field holder with no behavior; as a non-static inner class, each reporter owns one
   * instance through the session field.
   */
  private class Session
  {
    public String sdkName;
    public long userId;
    public String appKey;
    public String appId;
    public String playId;
    public String deviceId;
    public String videoIp;
    public int mode;
    public int platform;
    public int sysType;
    public String sysVersion;
    public String appVersion;
    public String sdkVersion;
  }
}
