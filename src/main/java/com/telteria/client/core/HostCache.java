/*
 * Caches host lists per app id in a single process-wide map, and also holds a uuid entry.
 * lookupHost returns a cached list directly when it is under ten minutes old and no fst values are
 * given; otherwise it queues fetchHostWithRetry. That method runs on one worker thread and keeps
 * calling requestHost, each call scheduled after a random, growing delay, until a non-empty list
 * arrives; it then stores the list and notifies the listener. The enabled, usingCachedHost,
 * retryDelay and requestStartTime fields are shared across threads, and an errcode reply clears
 * enabled to stop retrying.
 */
package com.telteria.client.core;

import com.telteria.client.SyncError;
import com.telteria.client.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostCache {
  /**
   * Prefix for the recDelay line printed to standard output.
   */
  private final String TAG = "CommonCache";
  private static HostCache instance;
  private Random random;
  /**
   * Base backoff in ms, shared by every fetch on this instance; the retry loop grows and resets
   * it.
   */
  private Long retryDelay = 1000L;
  /**
   * Set by requestHost when an attempt is scheduled, then read and zeroed by the retry loop to
   * shorten the next wait.
   */
  private volatile Long requestStartTime = 0L;
  /**
   * One thread, so queued fetches run one after another in submission order.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(1);
  /**
   * Runs each HTTP attempt after its random delay while the executor thread waits on it.
   */
  private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
  private long lastUpdateTime = 0L;
  /**
   * Static flag: each lookupHost sets it true, and an errcode reply sets it false.
   */
  private static volatile boolean enabled = true;
  /**
   * True when the looked-up app id had a non-empty cache entry; fetchHostWithRetry copies it to
   * choose between replaceHost and putHost.
   */
  private static volatile boolean usingCachedHost = false;
  /**
   * Values look like a JSON host array, then ":", then the write time in ms; the "uuid" key holds
   * a plain string.
   */
  private Map<String, String> cache = new ConcurrentHashMap<>();


  public static synchronized HostCache getInstance() {
    if (instance == null) {
      instance = new HostCache();
    }
    return instance;
  }

  private HostCache() {
    random = new Random();
  }


  /**
   * Time of the most recent putHost or replaceHost for any app id, or 0 if neither has run.
   */
  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public synchronized String getUuid() {
    return cache.get("uuid");
  }

  public synchronized boolean setUuid(String uuid) {
    cache.put("uuid", uuid);
    return true;
  }

  public synchronized void lookupHost(String appid, List<String> fst, HostListener listener) {
    //先清标志位
    usingCachedHost = false;
    setEnabled(true);

    //判断缓存中有无解析
    String value = cache.get(appid);
    if (!StringUtils.isEmpty(value)) {
      usingCachedHost = true;
    }

    // A non-empty fst always forces a network fetch, even when a cached entry exists.
    if (usingCachedHost && fst.size() == 0) {
      if (!StringUtils.isEmpty(value)) {
        // split[0] is the JSON host array and split[1] is the timestamp written by putHost or
        // replaceHost, after the last ":", as a host may hold a port.
        String[] split = value.split(":(?=[^:]*$)");
        List<String> hosts = new ArrayList<>();
        try {
          // If parsing fails, hosts stays empty but the age check still runs, so a fresh entry
          // yields an empty list.
          JSONArray jsonArray = new JSONArray(split[0]);
          for (int i = 0; i < jsonArray.length(); i++) {
            hosts.add((String) jsonArray.get(i));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        Long lastTime = Long.valueOf(split[1]);
        // Example: for an entry written at 1,000,000 ms, a lookup at 1,700,000 gives age 700,000 >
        // 600,000 and refetches, while a lookup at 1,500,000 returns the cached list.
        if (System.currentTimeMillis() - lastTime > 10 * 60 * 1000) {
          //10分钟刷新一下
          fetchHostWithRetry(appid, fst, listener);
        } else {
          listener.onHostsReceived(hosts);
        }
      }
    } else {
      //没有缓存，尝试去请求
      fetchHostWithRetry(appid, fst, listener);
    }
  }

  public static void setEnabled(boolean should) {
    enabled = should;
  }

  /**
   * Runs on a single-thread executor and retries until a non-empty host list arrives. The listener
   * gets onHostsReceived only on success; an errcode reply is reported through onError.
   */
  private void fetchHostWithRetry(final String appid, final List<String> fst, final HostListener listener) {
    // Read now, as a later lookup sets the shared flag for its own app id.
    final boolean replace = usingCachedHost;
    // When disabled, nothing is queued and the listener gets no callback.
    if (enabled) {
      executor.execute(new Runnable() {
        @Override
        public void run() {

          String hosts = null;
          List<String> nssList = new ArrayList<>();
          while (StringUtils.isEmpty(hosts)) {
            // An errcode response clears enabled, so the loop exits without calling
            // onHostsReceived; requestHost has reported the error.
            if (!enabled) {
              return;
            }
            // With 1.3x growth the delay goes 1000, 1300, 1690 and so on; once it has reached the
            // 30000 cap it restarts at 1000.
            if (retryDelay >= 30 * 1000L) {
              retryDelay = 1000L;
            }
            long deduct = 0L;
            // Time spent on the previous attempt is subtracted, so the wait between attempt starts
            // stays near retryDelay.
            if (requestStartTime > 0) {
              deduct = System.currentTimeMillis() - requestStartTime;
              requestStartTime = 0L;
            }
            // The floor of 1 keeps nextInt's bound positive; e.g. retryDelay 1300 after a 2000 ms
            // attempt gives spareDelay 1 and recDelay 0.
            long spareDelay = Math.max(1, retryDelay - deduct);
            long recDelay = random.nextInt((int) spareDelay);
            System.out.println(TAG + ": recDelay:" + recDelay);
            // Blocks this worker thread until the fetch, scheduled recDelay ms ahead, completes.
            hosts = requestHost(appid, fst, recDelay, listener);

            try {
              // Only a non-empty reply fills nssList, and that same reply ends the loop.
              if (!StringUtils.isEmpty(hosts)) {
                JSONArray jsonArray = new JSONArray(hosts);
                for (int i = 0; i < jsonArray.length(); i++) {
                  nssList.add(jsonArray.get(i).toString());
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

            // Example: 1000 becomes 1300, then 1690, never above 30000.
            retryDelay = Math.min(30 * 1000L, (long) (retryDelay * 1.3));

          }

          // replaceHost writes only if the key still exists; putHost always writes.
          if (replace) {
            //需要替换
            replaceHost(appid, hosts);
          } else {
            putHost(appid, hosts);
          }
          listener.onHostsReceived(nssList);
        }
      });
    }
  }

  /**
   * Returns the reply's host array as a JSON string, "" when it has none, or null on failure;
   * onError has already been called for the failures caught inside fetchHost.
   */
  private String requestHost(final String appid, final List<String> fst, final Long delay, final HostListener listener) {
    requestStartTime = System.currentTimeMillis();
    FutureTask<String> task = new FutureTask<>(new Callable() {
      public String fetchHost() throws Exception {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // A new client is built for each attempt, with a 25 s connect timeout.
        clientBuilder.connectTimeout(25 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();
        Request.Builder builder = new Request.Builder();

        builder.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        // The base URL can be overridden with the telteria.lookupUrl system property.
        StringBuilder url = new StringBuilder(System.getProperty("telteria.lookupUrl", "https://ns.lookup-service.example/v1/lookup"));
        url.append("?appId=" + appid);


        // Joins the fst entries with commas, so ["a","b"] becomes "a,b"; the fst parameter is left
        // out when the list is empty.
        StringBuilder joinedFst = new StringBuilder();
        for (int i = 0; i < fst.size(); i++) {
          if (i > 0) {
            joinedFst.append(",");
          }
          joinedFst.append(fst.get(i));
        }
        if (!StringUtils.isEmpty(joinedFst)) {
          url.append("&fst=" + joinedFst);
        }

        builder.url(url.toString());

        RequestBody body = RequestBody.create(JSON, "");

        Request request = builder.post(body).build();

        Call call = client.newCall(request);

        Response response;
        try {
          response = call.execute();
          String fetchedHost = response.body().string();

          //解析得到的数据

          JSONObject jsonObject = new JSONObject(fetchedHost);
          JSONArray nssList = new JSONArray();

          String finalRes = "";
          try {
            //以nss列表或单个nss形式提供
            if (jsonObject.has("nssList")) {
              nssList = (JSONArray) jsonObject.get("nssList");
            } else if (jsonObject.has("nss")) {
              nssList.put(jsonObject.getString("nss"));
            } else if (jsonObject.has("errcode")) {
              //返回错误码，不再重试
              enabled = false;
              listener.onError(SyncError.fromStatus("", jsonObject.optString("message"), jsonObject.optInt("errcode")));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          // An empty array yields "", which the retry loop treats as no hosts and tries again.
          if (nssList.length() != 0) {
            finalRes = nssList.toString();
          }

          return finalRes;
        } catch (IOException e) {
          e.printStackTrace();
          // Transport and parse failures report code 26003 and return null; the loop retries, so
          // onError can fire once per attempt.
          listener.onError(SyncError.fromStatus("", e.getMessage(), 26003));
        } catch (JSONException e) {
          e.printStackTrace();
          listener.onError(SyncError.fromStatus("", e.getMessage(), 26003));
        } catch (Exception e) {
          e.printStackTrace();
          listener.onError(SyncError.fromStatus("", e.getMessage(), 26003));
        }
        return null;
      }

      @Override
      public Object call() throws Exception {
        return fetchHost();
      }
    });

    // get blocks the calling worker thread until the scheduled fetch finishes.
    scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    try {
      return task.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
    return null;
  }


  public synchronized boolean putHost(String appid, String host) {
    lastUpdateTime = System.currentTimeMillis();

    // Example: host ["h1"] written at time 5000 is stored as ["h1"]:5000.
    cache.put(appid, host + ":" + lastUpdateTime);

    return true;
  }

  public synchronized boolean replaceHost(String appid, String host) {
    lastUpdateTime = System.currentTimeMillis();

    //这里一定用replace，确保这个key一定存在，否则不处理
    // ConcurrentHashMap.replace returns null when the key is absent, and then nothing is written.
    return cache.replace(appid, host + ":" + lastUpdateTime) != null;
  }

  /**
   * onHostsReceived runs on the caller's thread for a cache hit and on the executor thread after a
   * fetch; onError from a fetch runs on the scheduler thread.
   */
  public interface HostListener {
    void onHostsReceived(List<String> host);
    void onError(SyncError error);

  }
}
