/*
 * Runs as an Android foreground service that keeps a RabbitMQ connection open and turns broker
 * messages into local data updates. onCreate builds a thread pool and promotes the service to the
 * foreground. Then, on a background thread, it fills mConnFactory from the stored server setting
 * and calls subscribe. subscribe retries opening mConnect and has setupConsume declare a
 * per-client queue, bind it to routing keys on amq.direct and start consuming. Each delivery is
 * routed by routing-key prefix to a static PushServiceWorker handler. onDestroy sets mDestroyed,
 * which the connect loop checks, shuts down the pool and closes the connection off the main
 * thread.
 */
package com.sylalin.sspostd.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.sylalin.http.GCD;
import com.sylalin.sspostd.common.GCFunc;
import com.sylalin.sspostd.dao.ClientInfo;
import com.sylalin.sspostd.dao.UserLoginInfo;
import com.sylalin.sspostd.database.DbBase;
import com.sylalin.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

    /**
     * Returning null means no client can bind, so the service only works when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 商品目录更新
     */
    public static final String CATEGORY_KEY = "CategoryKey_";

    /**
     * 商品更新
     */
    public static final String ITEM_KEY = "ItemKey_";

    /**
     * 商品条码更新
     */
    public static final String ITEM_MULTCODES_KEY = "ItemMultcodesKey_";

    /**
     * 推送消息
     */
    public static final String NOTICE_KEY = "NoticeKey";

    /**
     * 促销更新
     */
    public static final String PROMOTION_KEY = "PromotionKey_";

    /**
     * 微信新订单
     */
    public static final String WIN_XIN_ORDER_KEY = "WinXinOrderKey_";

    /**
     * Release Notice
     */
    public static final String RELEASE_KEY = "Release_NoticeKey";

    /**
     * RabbitMQ 连接工厂
     */
    ConnectionFactory mConnFactory;
    /**
     * RabbitMQ 连接
     */
    volatile Connection mConnect;
    /**
     * Runs item-update handling apart from the other handlers; it is created in onCreate and shut
     * down in onDestroy.
     */
    private ExecutorService mQueryExecSrv;
    /**
     * Written by onDestroy on the main thread and read by the connect loop on a background thread,
     * hence volatile.
     */
    private volatile boolean mDestroyed;

    @Override
    public void onCreate() {
        // The work queue is an unbounded LinkedBlockingDeque, so offers never fail and the pool
        // never grows past its one core thread. The maximum of 4 is never reached, and the discard
        // policy only applies to tasks submitted after shutdown, which are dropped without an
        // exception.
        mQueryExecSrv = new ThreadPoolExecutor(
                1,
                4,
                10,
                TimeUnit.MINUTES,
                new LinkedBlockingDeque<Runnable>(),
                new ThreadPoolExecutor.DiscardPolicy());

        try {
            // From API 26 a notification needs a channel, so the helper builds one; older releases
            // accept a bare Notification. Any failure is caught so the service still goes on to
            // connect.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForeground();
            } else {
                startForeground(android.os.Process.myPid(), new Notification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Broker I/O cannot run on the main thread. setupConnectionFactory must run before
        // subscribe because subscribe's loop calls mConnFactory.newConnection. An exception from
        // the setup step skips subscribe entirely.
        GCD.dispatch_async_in_thread(() ->
        {
            try {
                setupConnectionFactory();
                subscribe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.debug(getClass().getSimpleName() + " onDestroy");
        // The flag is set before closing so that a connect loop still running will close any
        // connection it opens afterwards and stop retrying.
        mDestroyed = true;
        // Item tasks already queued still run, while later submissions are discarded by the pool's
        // policy.
        mQueryExecSrv.shutdown();

        // Closing waits on network I/O, so it runs off the main thread; mConnect is null if no
        // connection was ever opened.
        GCD.dispatch_async_in_thread(() ->
        {
            if (mConnect != null) {
                try {
                    mConnect.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.sylalin.sspostd.channel.push";
        String channelName = "local data upload channel";
        // IMPORTANCE_NONE on the channel and minimum priority on the notification keep the
        // required ongoing notification low-key.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The process id doubles as the notification id, the same value the pre-API-26 branch
        // uses.
        startForeground(android.os.Process.myPid(), notification);
    }

    /**
     * setup RabbitMQ install #1
     */
    private void setupConnectionFactory() {
        Log.debug(getClass().getSimpleName() + " setup");

        // The setting is Base64 text that decodes to tab-separated fields: host or host:port, then
        // user name, then password. For example, a decoded "h:5673<TAB>u<TAB>p" gives host h, port
        // 5673, user u and password p.
        String serverInfo = GCFunc.getPushServer();

        String decode = new String(Base64.decode(serverInfo.getBytes(), 0), StandardCharsets.UTF_8);

        String[] arr = decode.split("\t");

        // An existing factory is reused, so a repeat call only overwrites its settings.
        if (mConnFactory == null) {
            mConnFactory = new ConnectionFactory();
        }

        // Without a colon the default AMQP port 5672 is used. Fewer than three fields or a
        // non-numeric port throws, which onCreate's catch absorbs.
        if (arr[0].contains(":")) {
            String[] info = arr[0].split(":");

            mConnFactory.setHost(info[0]);
            mConnFactory.setPort(Integer.parseInt(info[1]));
            Log.debug(String.format("PushService host: %s port: %s", info[0], info[1]));
        } else {
            mConnFactory.setHost(arr[0]);
            mConnFactory.setPort(5672);
        }
        mConnFactory.setUsername(arr[1]);
        mConnFactory.setPassword(arr[2]);
    }

    /**
     * setup RabbitMQ install #2
     */
    private void subscribe() {
        // subscribe schedules its work on another background thread, so the thread that called it
        // returns at once.
        GCD.dispatch_async_in_thread(() ->
        {
            try {
                // Any existing connection is closed first, so the loop below always attempts a
                // fresh one.
                if (mConnect != null) {
                    try {
                        mConnect.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Up to five attempts, about one second apart. On success the first pass opens the
                // connection, runs setupConsume and sleeps; the second pass sees it open and
                // breaks. When newConnection throws, mConnect keeps its previous value, and
                // setupConsume's own catch absorbs the resulting error.
                int i = 0;
                while (i++ < 5) {
                    if (mConnect != null && mConnect.isOpen()) {
                        break;
                    }

                    try {
                        mConnect = mConnFactory.newConnection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onDestroy may have run while newConnection was blocking, so a connection
                    // opened now is closed here instead of being consumed.
                    if (mDestroyed) {
                        if (mConnect != null) {
                            try {
                                mConnect.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    setupConsume();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                    }

                }

                // This is logged whether or not a connection was made; errors in the loop are
                // swallowed by the surrounding catch.
                Log.debug(getClass().getSimpleName() + " start...");
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * setup RabbitMQ install #3
     */
    private void setupConsume() {

        try {
            if (mConnect == null) {
                return;
            }

            // A new channel is opened on each call, and the consumer registered below keeps using
            // it.
            Channel channel = mConnect.createChannel();

            UserLoginInfo loginInfo = DbBase.getUserLoginInfo();
            ClientInfo clientInfo = DbBase.getClientInfo();

            channel.basicQos(1);

            // The queue is specific to tenant, branch and client; tenant T1, branch B2 and client
            // C3 give AQueue_T1_B2_C3. It is durable and neither exclusive nor auto-deleted, so it
            // outlives a connection. A null login or client record throws and is caught below.
            String queueName = String.format("AQueue_%s_%s_%s", loginInfo.tenantCode, loginInfo.branchCode, clientInfo.clientCode);

            channel.queueDeclare(queueName, true, false, false, null);

            // Under isXyEdition, order messages are bound per tenant; otherwise per tenant and
            // branch id, for example WinXinOrderKey_T1_5.
            if (GCFunc.isXyEdition()) {
                channel.queueBind(queueName, "amq.direct", WIN_XIN_ORDER_KEY + loginInfo.tenantCode);
            } else {
                channel.queueBind(queueName, "amq.direct", WIN_XIN_ORDER_KEY + loginInfo.tenantCode + "_" + loginInfo.branchId);
            }
            // Data keys carry the tenant suffix, while the notice and release keys do not, so
            // every client's queue binds those two.
            channel.queueBind(queueName, "amq.direct", ITEM_KEY + loginInfo.tenantCode);
            channel.queueBind(queueName, "amq.direct", ITEM_MULTCODES_KEY + loginInfo.tenantCode);
            channel.queueBind(queueName, "amq.direct", CATEGORY_KEY + loginInfo.tenantCode);
            channel.queueBind(queueName, "amq.direct", PROMOTION_KEY + loginInfo.tenantCode);
            channel.queueBind(queueName, "amq.direct", NOTICE_KEY);
            channel.queueBind(queueName, "amq.direct", RELEASE_KEY);

            // Auto-ack is on, so a message counts as handled once delivered and is not redelivered
            // if its handler fails.
            channel.basicConsume(queueName, true, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    final String message = new String(body, StandardCharsets.UTF_8);
                    Log.debug(String.format("PushService Received '%s':'%s'", envelope.getRoutingKey(), message));

                    // Handling moves to a background thread so the consumer callback returns
                    // quickly.
                    GCD.dispatch_async_in_thread(() ->
                    {
                        // Routing is by key prefix. A key that matches none of the prefixes tested
                        // below, such as the notice or order keys, is only logged above.
                        String routingKey = envelope.getRoutingKey();

                        // message handler
                        if (routingKey.startsWith(ITEM_KEY)) {
                            // Only item updates go through mQueryExecSrv, queued one at a time on
                            // its single thread. The other handlers run directly on the dispatched
                            // thread. All of them are static synchronized, so they also serialize
                            // with each other.
                            mQueryExecSrv.submit(() -> PushServiceWorker.onReceiveItems(message));
                        } else if (routingKey.startsWith(ITEM_MULTCODES_KEY)) {
                            PushServiceWorker.onReceiveItemMultCodes(message);
                        } else if (routingKey.startsWith(CATEGORY_KEY)) {
                            PushServiceWorker.onReceiveItemCategories(message);
                        } else if (routingKey.startsWith(PROMOTION_KEY)) {
                            PushServiceWorker.onReceivePromotionItem(message);
                        } else if (routingKey.startsWith(RELEASE_KEY)) {
                            PushServiceWorker.onReceiveReleaseNoticeMessage(message);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
