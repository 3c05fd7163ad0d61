/*
 * Handles Firebase Cloud Messaging data messages: each message's string map becomes a JSONObject
 * and is routed by its "type" field. The handlers store or update essays through EssayDao, record
 * an announced app version or a promoted-app banner in PrefsManager, or post notifications. Before
 * routing, onMessageReceived sets the prefs field and reloads the two notification switches from
 * default shared preferences into fields that the handlers consult. Plain notifications go through
 * showNotification with id 0 and video notifications through showNotificationWithActions with id
 * 1, both on channel "1000". A video thumbnail is fetched asynchronously from Firebase Storage, so
 * that notification is posted from a callback, and then its topic is added to a history that
 * suppresses repeats.
 */
package com.galnonia.englishessays.scheduling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.database.async.MainThreadCallback;
import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.receiver.NotificationUpdateActionReceiver;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.BitmapCallback;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Each database handler builds a new EssayDao here. prefs stays null until onMessageReceived
     * assigns it, and the handlers that use it depend on that happening first.
     */
    EssayDao repository = null;
    PrefsManager prefs = null;
    /**
     * Both start as true and are overwritten on every message. notificationEnabled gates the
     * essay, plain and app-banner notifications, and videoNotificationEnabled gates only
     * setNewVideo.
     */
    boolean notificationEnabled = true;
    boolean videoNotificationEnabled = true;


    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logDebug("MyFirebaseMessagingService onCreate+++++++");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        AppUtils.logDebug("onMessageReceived+++++++");
        if (remoteMessage != null) {

            // The switches are read again on each message, so a change in settings applies from
            // the next message on; a missing key counts as enabled.
            prefs = PrefsManager.getInstance(getApplicationContext());
            notificationEnabled =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                    getResources().getString(R.string.key_notification_enable), true);
            videoNotificationEnabled =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                    getResources().getString(R.string.key_video_notification_enable), true);

            AppUtils.logDebug("isNotificationEnabled: "+notificationEnabled);
            AppUtils.logDebug("isVideoNotificationEnabled: "+videoNotificationEnabled);
            AppUtils.logDebug("size data: "+remoteMessage.getData().size());
            AppUtils.logDebug("From: "+remoteMessage.getFrom());

            // Only the data payload is handled; a message that carries only a notification payload
            // is logged and ignored.
            if (remoteMessage.getData().size() > 0) {
                AppUtils.logDebug("Message data payload: "+ remoteMessage.getData());
                handleRemoteMessage(remoteMessage.getData());
            }


        }
    }

    @Override
    public void onNewToken(String s) {
        // The token is only logged, not stored or sent anywhere.
        AppUtils.logDebug("Refreshed token: " + s);
        logToken(s);
    }

    /**
     * Dispatches a data payload to its handler according to its "type" field.
     */
    private void handleRemoteMessage(Map<String, String> message) {
        try {
            // The map's values are all strings, so the nested "notification" field reaches the
            // handlers as JSON text, and they parse it again.
            JSONObject json = new JSONObject(message);
            AppUtils.logDebug("handleNotifications: "+ json.toString());
            String type="";
            if(json.has("type")){
                type=json.getString("type");
            }
            // Types are matched case-sensitively; a missing or unknown type leaves the message
            // unhandled without an error.
            if(type.equals("APP_UPDATE")){
                checkAppUpdate(json);
            }else if(type.equals("APP_NOTIFY")){
                notifyUserNotification(json);
            }else if(type.equals("APP_NOT_INSERT")){
                insertRemoteData(json);
            }else if(type.equals("APP_NOT_UPDATE")){
                updateRemoteData(json);
            }else if(type.equals("APP_NEW")){
                setNewAppBanner(json);
            }else if(type.equals("NEW_VIDEO")){
                setNewVideo(json);
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }catch (Exception e) {
            AppUtils.logError(e);
        }
    }


    /**
     * Stores essays sent in the "notification" array and optionally notifies the user.
     */
    private void insertRemoteData(JSONObject remoteObj) {

        AppUtils.logDebug("insertRemoteData++++++");
        // Both flags are compared later with the exact strings "true" and "false", so a missing
        // flag behaves as neither.
        String silent="",dbSave="";

        try {

            ArrayList<EssayDetails> remoteList=new ArrayList<>();

            if(remoteObj.has("dbSave")){
                dbSave=remoteObj.getString("dbSave");
            }
            if(remoteObj.has("silent")){
                silent=remoteObj.getString("silent");
            }

            String jsondata=remoteObj.getString("notification");

            AppUtils.logDebug("notJsonobject : "+jsondata);

            JSONArray jsonArray = new JSONArray(jsondata);

            for (int j = 0, size = jsonArray.length(); j < size; j++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                String id="",catId="",title="",desc="";

                if(jsonObject.has("id")){
                    id=jsonObject.getString("id");
                }

                if(jsonObject.has("catId")){
                    catId=jsonObject.getString("catId");
                }

                if(jsonObject.has("title")){
                    title=jsonObject.getString("title");
                }

                if(jsonObject.has("desc")){
                    desc=jsonObject.getString("desc");
                }


                // A missing catId leaves "", and parsing it throws; because the insert happens
                // only after the loop, one bad entry stops the whole list from being stored.
                int catgId=Integer.parseInt(catId);

                EssayDetails essay=new EssayDetails();
                // A missing id becomes index 0 instead of failing.
                essay.index =(id.isEmpty()?0:Integer.parseInt(id));
                // Fields are stored crosswise: catId goes to pageCount, title to subtitle and
                // author, and desc to title.
                essay.pageCount=catgId;
                essay.subtitle=title;
                essay.title=desc;

                // readStatus and favouriteStatus are set to the string "0" for remote essays.
                essay.readStatus="0";
                essay.favouriteStatus="0";
                essay.author=title.isEmpty()?"":title;
                remoteList.add(essay);

            }

            prefs.decodeApiKey(getApplicationContext());
            // If dbSave is not "true", or the array is empty, nothing is stored, and the else
            // branch instead shows the message's not_title and not_msg when notifications are
            // enabled.
            if(dbSave.equals("true") && remoteList.size()>0){
                repository = new EssayDao(getApplicationContext());
                // The insert runs asynchronously; the callback only logs, and the notification
                // below does not wait for it.
                repository.insertRemoteEssays(remoteList, new MainThreadCallback<Long>() {
                    @Override
                    protected void onResult(Long identifier) {
                        AppUtils.logDebug("onResponse insertRemoteTypeDetails++++"+ identifier);
                    }
                });

                // The essay itself is shown only for a non-silent single-essay message; a batch of
                // two or more is stored without any notification.
                if(silent.equals("false") && notificationEnabled && remoteList.size()==1){
                    prefs.putBoolean("IS_NOTIFICATION_OPENED",false);
                    //show notification with the essay immediately
                    AlarmScheduler.showEssayNotification(getApplicationContext(),MainActivity.class,remoteList.get(0));
                }

            }else if(notificationEnabled){

                String title=remoteObj.has("not_title")?remoteObj.getString("not_title"):"";
                String msg=remoteObj.has("not_msg")?remoteObj.getString("not_msg"):"";
                // showNotification does nothing if either text is empty, yet the opened flag below
                // is still cleared.
                showNotification(title,msg);
                prefs.putBoolean("IS_NOTIFICATION_OPENED",false);
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }


    }

    /**
     * Shows a plain notification with the given not_title and not_msg.
     */
    private void notifyUserNotification(JSONObject remoteObj) {

        AppUtils.logDebug("notifyUserNotification++++++");
        String title="",message="";

        try {

            title=remoteObj.has("not_title")?remoteObj.getString("not_title"):"";
            message=remoteObj.has("not_msg")?remoteObj.getString("not_msg"):"";

            AppUtils.logDebug("isNotificationEnabled : "+notificationEnabled);

            // Both texts must be non-empty; otherwise neither the notification nor the preference
            // updates happen.
            if(notificationEnabled && !title.isEmpty() && !message.isEmpty()){
                showNotification(title,message);
                prefs.decodeApiKey(getApplicationContext());
                prefs.putBoolean("IS_NOTIFICATION_OPENED",false);
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }


    // Appends the topic to the "@"-separated list of already received video topics
    private void saveReceivedVideoTopic(String topics) {

        AppUtils.logDebug("saveUserReceivedVideoNotification++++++");

        // Example: with the stored history "a@b" and the topic "c", the result is "a@b@c"; with an
        // empty history and the topic "a", it is just "a". An empty or null topic leaves the
        // history unchanged.
        if(topics!=null && !topics.isEmpty()){
            String receivedTopics=prefs.getString("VIDEO_RECEIVED_TOPICS","");
            if(!receivedTopics.isEmpty()){
                topics=receivedTopics+"@"+topics;
            }
            AppUtils.logDebug("Topics to save : "+topics);
            prefs.putString("VIDEO_RECEIVED_TOPICS",topics);
        }

    }


    private void logToken(String token) {
        // A null token would throw here, since toString is called on it.
        AppUtils.logDebug("token : " + token.toString());
    }

    /**
     * Saves a banner for another app unless that app is already installed.
     */
    private void setNewAppBanner(JSONObject remoteObj) {

        AppUtils.logDebug("setNewAppBanner++++++");
        String silent="";

        try {

            // The app details sit in a nested JSON object, but the silent flag is read from the
            // outer message.
            String jsondata=remoteObj.getString("notification");
            AppUtils.logDebug("notJsonobject : "+jsondata);
            JSONObject jsonObject = new JSONObject(jsondata);

            String title="",message="",packageName="",bannerUrl="",rating="";


            if(jsonObject.has("package")){
                packageName=jsonObject.getString("package");
            }
            // When the app is already installed, the stored banner is left as it was and no
            // notification is shown.
            boolean isPackageAlreadyInstalled = AppUtils.isAppInstalled(packageName, getApplicationContext());
            if(!isPackageAlreadyInstalled){

                if(jsonObject.has("not_title")){
                    title=jsonObject.getString("not_title");
                }
                if(jsonObject.has("not_msg")){
                    message=jsonObject.getString("not_msg");
                }

                if(jsonObject.has("bannerUrl")){
                    bannerUrl=jsonObject.getString("bannerUrl");
                }

                if(jsonObject.has("rating")){
                    rating=jsonObject.getString("rating");
                }

                AppUtils.logDebug("setNewAppBanner: "+bannerUrl+"@@"+packageName+"@@"+packageName);

                // Example: title "T", no not_msg, package "p.q", bannerUrl "b", rating "4.5" give
                // "T@@@@p.q@@b@@4.5"; missing fields become empty segments, so the five positions
                // stay fixed.
                StringBuffer buffer = new StringBuffer();
                buffer.append(title).append("@@").append(message).append("@@").append(packageName)
                        .append("@@").append(bannerUrl).append("@@").append(rating);

                // Each new banner replaces the previous one, since one key holds a single entry.
                prefs.putString("NEW_APP",buffer.toString());

                if(remoteObj.has("silent")){
                    silent=remoteObj.getString("silent");
                }

                if(silent.equals("false") && notificationEnabled){
                    showNotification(title,message);
                    prefs.putBoolean("IS_NOTIFICATION_OPENED",false);
                }

            }else{
                AppUtils.logDebug("setNewAppBanner: "+"App already installed on devices!!!");
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }



    /**
     * Shows a video notification unless its topic was already received.
     */
    private void setNewVideo(JSONObject remoteObj) {

        AppUtils.logDebug("setNewVideo isVideoNotificationEnabled: "+videoNotificationEnabled);
        String silent="";

        try {

            // Returning inside the try skips even the parsing, so a disabled switch hides
            // malformed payloads from the log too.
            if(!videoNotificationEnabled){
                return;
            }
            String jsondata=remoteObj.getString("notification");
            AppUtils.logDebug("notJsonobject : "+jsondata);
            JSONObject jsonObject = new JSONObject(jsondata);

            String title= jsonObject.has("not_title")?jsonObject.getString("not_title"):"";
            String message=jsonObject.has("not_msg")?jsonObject.getString("not_msg"):"";;
            String videoUrl=jsonObject.has("videoUrl")?jsonObject.getString("videoUrl"):"";
            String thumbnailUrl=jsonObject.has("thumbnailUrl")?jsonObject.getString("thumbnailUrl"):"";
            String topic=jsonObject.has("not_name")?jsonObject.getString("not_name"):"";

            String receivedTopics=prefs.getString("VIDEO_RECEIVED_TOPICS","");
            AppUtils.logDebug("receivedTopics: "+receivedTopics);

            // An empty history splits into [""], so a message with no not_name is never counted as
            // received; such topics are not saved either.
            String[] splitTopics=receivedTopics.split("@");
            List<String> list = Arrays.asList(splitTopics);
            // The topic is matched against whole segments only, so "ab" is not counted as received
            // when the history holds "a@b".
            boolean isTopicReceievedAlready = !topic.isEmpty() && list.contains(topic);
            AppUtils.logDebug("isTopicReceievedAlready: "+isTopicReceievedAlready);


            if(remoteObj.has("silent")){
                silent=remoteObj.getString("silent");
            }

            // A notification needs a not-yet-seen topic, silent set to exactly "false" and a
            // non-empty videoUrl.
            if(!isTopicReceievedAlready && silent.equals("false") && !videoUrl.isEmpty()){

                showNotificationWithActions(title,message,videoUrl,thumbnailUrl,topic);
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }



    /**
     * Creates channel "1000" only once; later calls leave the settings as the user changed them,
     * since a channel's importance and sound cannot be changed after creation. AlarmScheduler posts
     * the daily essay on the same channel.
     */
    static void createNotificationChannel(Context context) {
        try {
            //Notification Channel : "1000"

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notificationManager!=null) {
                String CHANNEL_ID = "1000";
                AppUtils.logDebug("setNotificationChannel++++");

                // Settings are applied only when the channel does not exist yet; the settings
                // below affect new installs only.
                if(notificationManager.getNotificationChannel(CHANNEL_ID)==null){

                    CharSequence name = "ENGLISH_ESSAYS";
                    String description = "English Essays Channel";

                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription(description);

                    // Configure the notification channel.
                    // Sets the default lights settings for the notification channel.
                    mChannel.enableLights(true);

                    // Sets the notification light color for notifications posted to this
                    // channel, if the device supports this feature.
                    mChannel.setLightColor(Color.RED);

                    // Sets whether notification posted to this channel should vibrate.
                    mChannel.setVibrationPattern(new long[]{0});
                    // Vibration is off, and the zero pattern above backs that up; the sound,
                    // though, uses the default notification tone.
                    mChannel.enableVibration(false);
                    mChannel.setShowBadge(true);



                    mChannel.setSound(defaultSoundUri,
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build());

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }

            }

        }catch (Exception e){

            AppUtils.logError(e);
        }


    }


    /**
     * Posts with the fixed id 1, so each new video notification replaces the last one, while plain
     * notifications (id 0) stay beside it.
     */
    private void showNotificationWithActions(final String title, final String message, final String videoUrl,final String thumbnailUrl,final String topic) {

        AppUtils.logDebug("notificationActions++++++");

        try {
                createNotificationChannel(this);
                NotificationManager notificationManager = (NotificationManager)this.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                int notificationId=1;
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1000");

                notificationBuilder.setSmallIcon(R.mipmap.video_not_icon);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                notificationBuilder.setColor(ContextCompat.getColor(this, R.color.not_action_color));
                NotificationCompat.BigTextStyle message_conversion = new NotificationCompat.BigTextStyle();
                message_conversion.bigText(message);
                notificationBuilder.setStyle(message_conversion);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);//2
                PendingIntent pendingIntent=createMainPendingIntent(notificationId,getBaseContext());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                // Tapping the notification body opens videoUrl in whatever app handles
                // ACTION_VIEW, not MainActivity.
                PendingIntent videoIntent = PendingIntent.getActivity(this,0,browserIntent,0);

                Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                intent.putExtra("notificationId", notificationId);

                notificationBuilder.setContentIntent(videoIntent);

                // With a thumbnail, the notification is posted only when the Storage download
                // finishes or fails, and it gets no WATCH or DISMISS buttons.
                if(thumbnailUrl!=null && !thumbnailUrl.isEmpty()) {

                    BitmapCallback callback = new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {

                            AppUtils.logDebug("onTaskCompleted ++++++++++");

                            if(bitmap!=null){
                                AppUtils.logDebug("onTaskCompleted AAA++++++++++");

                                // BigPictureStyle replaces the BigTextStyle set earlier;
                                // bigLargeIcon(null) hides the large icon in the expanded view
                                // while the collapsed view shows the thumbnail.
                                NotificationCompat.Builder notiObj=notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                                        .bigLargeIcon(null)
                                        .setSummaryText(message)
                                                .setBigContentTitle(title));

                                notiObj.setLargeIcon(bitmap);

                            }else{
                                AppUtils.logDebug("onTaskCompleted BBB++++++++++");
                            }
                            // Posted even when the bitmap is null, so a failed download still
                            // yields a text notification.
                            notificationManager.notify(notificationId, notificationBuilder.build());
                            playDefaultRingtone();
                            // The topic is saved only after posting; a callback that never fires
                            // leaves the video unmarked, and it can be shown again.
                            saveReceivedVideoTopic(topic);
                        }
                    };
                    loadBitmapFromUrl(thumbnailUrl, callback);

                }else{

                    Intent dismissIntent= new Intent(this, NotificationUpdateActionReceiver.class)
                            .putExtra("notificationId",notificationId);

                    // FLAG_UPDATE_CURRENT refreshes the extras of any existing PendingIntent with
                    // request code 0 for this receiver, so it carries the current notificationId.
                    PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(this, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    notificationBuilder.addAction(android.R.drawable.ic_menu_view, "WATCH",videoIntent);

                    notificationBuilder.addAction(android.R.drawable.ic_delete, "DISMISS", dismissPendingIntent);

                    // notificationId is a unique int for each notification that you must define
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    playDefaultRingtone();
                    saveReceivedVideoTopic(topic);
                }


        }catch (Exception e){
            AppUtils.logError(e);
        }

    }



    /**
     * Updates stored essays by id from the "notification" array.
     */
    private void updateRemoteData(JSONObject remoteObj) {

        AppUtils.logDebug("updateRemoteData++++++");

        try {

            ArrayList<EssayDetails> remoteList=new ArrayList<>();

            String jsondata=remoteObj.getString("notification");
            AppUtils.logDebug("notJsonobject : "+jsondata);

            JSONArray jsonArray = new JSONArray(jsondata);
            for (int j = 0, size = jsonArray.length(); j < size; j++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                String id="",title="",desc="";

                if(jsonObject.has("id")){
                    id=jsonObject.getString("id");
                }
                if(jsonObject.has("title")){
                    title=jsonObject.getString("title");
                }
                if(jsonObject.has("desc")){
                    desc=jsonObject.getString("desc");
                }


                // Entries without an id are skipped, but a non-numeric id throws and stops the
                // whole batch.
                if(!id.isEmpty()){
                    EssayDetails essay=new EssayDetails();
                    essay.index=(Integer.parseInt(id));
                    essay.subtitle=title;
                    // Same crosswise mapping as insertRemoteData: title to subtitle, desc to
                    // title; other fields stay at their defaults.
                    essay.title=desc;

                    remoteList.add(essay);
                }
            }

            prefs.decodeApiKey(getApplicationContext());
            repository = new EssayDao(getApplicationContext());
            AppUtils.logDebug("updateRemoteData: "+remoteList.size());
            if(remoteList.size()>0){
                // The update runs asynchronously and its callback only logs the returned count.
                repository.updateRemoteEssays(remoteList, new MainThreadCallback<Long>() {
                    @Override
                    protected void onResult(Long remoteId) {
                        AppUtils.logDebug("onResponse updateRemoteQuoteDetailById successCount:"+remoteId);
                    }
                });
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }


    /**
     * Stores the announced appVersion and notifies when it is newer than the installed one.
     */
    private void checkAppUpdate(JSONObject remoteObj) {

        AppUtils.logDebug("checkAppUpdate++++++");
        String silent="";
        String appVersion=null;
        try {

            if(remoteObj.has("appVersion")){
                appVersion=remoteObj.getString("appVersion");
            }
            // A message without appVersion changes nothing.
            if(appVersion!=null){

                PrefsManager prefs= PrefsManager.getInstance(getApplicationContext());
                // The announced version is stored even for silent messages; only the notification
                // depends on the checks below.
                prefs.putString("NEW_VERSION_NAME",appVersion);
                if(remoteObj.has("silent")){
                    silent=remoteObj.getString("silent");
                }
                if(silent.equals("false")){

                    // Falls back to "1.0" when no installed version has been stored; an announced
                    // "1.0" then counts as not newer and only logs.
                    String appPrevVersion = prefs.getString("VERSION_NAME","1.0");
                    // Versions are compared part by part, so "1.10" counts as newer than "1.9".
                    if(AppUtils.compareVersions(appPrevVersion, appVersion)<0){
                        String title=remoteObj.has("not_title")?remoteObj.getString("not_title"):"";
                        String msg=remoteObj.has("not_msg")?remoteObj.getString("not_msg"):"";
                        showNotification(title,msg);
                        prefs.putBoolean("IS_NOTIFICATION_OPENED",false);
                    }else{
                        AppUtils.logDebug("checkAppUpdate: "+"Both are same versions: "+appPrevVersion);
                    }

                }
            }
            AppUtils.logDebug("appVersion: "+appVersion);

        } catch (JSONException e) {
            AppUtils.logError(e);
        }
    }


    /**
     * Plays the default tone directly, in addition to the sound set on the builder; if getRingtone
     * returns null, the resulting exception is caught and logged.
     */
    public void playDefaultRingtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);

            r.play();

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }


    public void showNotification( String title,String message_body)  {

        try {
            // A null title or message throws and is caught below; an empty one skips the
            // notification without error.
            if(!title.isEmpty() && !message_body.isEmpty()){

                Intent intent = new Intent(this, MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT: the PendingIntent can be used only once, and
                // CLEAR_TOP brings an existing MainActivity forward instead of stacking another.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);


                createNotificationChannel(this);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationManager notificationManager =  (NotificationManager)this.getSystemService(
                        Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"1000");

                notificationBuilder.setSmallIcon(R.mipmap.not_icon);
                notificationBuilder.setColor(ContextCompat.getColor(this,R.color.black));
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));

                NotificationCompat.BigTextStyle message_conversion= new NotificationCompat.BigTextStyle();
                message_conversion.bigText(message_body);
                notificationBuilder.setStyle(message_conversion);

                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message_body);


                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setContentIntent(pendingIntent);

                // The fixed id 0 means each plain notification replaces the previous one.
                notificationManager.notify(0/* ID of notification */, notificationBuilder.build());
                playDefaultRingtone();

            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }

    }


    /**
     * Reports its result only through the callback, and calls it in every path, including with
     * null on failure, so the caller can always post.
     */
    public void loadBitmapFromUrl(final String url, final BitmapCallback callback)
    {

        try {

            AppUtils.logDebug("getBitmapfromUrl: "+url);

            // The url is used as a path under the default Firebase Storage bucket's root, not
            // fetched over HTTP.
            StorageReference gsReference = FirebaseStorage.getInstance()
                    .getReference()
                    .child(url);

            // The limit is 1024 × 1024 = 1,048,576 bytes; a larger file fails and takes the
            // onFailure path.
            gsReference.getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>()
                    {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            AppUtils.logDebug("getBitmapfromUrl success++++");

                            // Undecodable bytes give a null bitmap, which the callback treats like
                            // a failed download.
                            Bitmap bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            callback.onBitmapReady(bitMap);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Handle any errors

                    AppUtils.logDebug("getBitmapfromUrl failed++++");
                    callback.onBitmapReady(null);
                    AppUtils.logError(exception);
                }
            });


        } catch (Exception e) {
            AppUtils.logError(e);
            // Errors thrown before the download starts also deliver null, so the notification is
            // still posted.
            callback.onBitmapReady(null);
        }

    }

    /**
     * NEW_TASK and CLEAR_TASK start MainActivity in a fresh task; FLAG_CANCEL_CURRENT replaces any
     * earlier PendingIntent with request code 0 for it, so the new notificationId extra applies.
     */
    public PendingIntent createMainPendingIntent(int notificationId,Context mContext) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notificationId", notificationId);
        return PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


}
