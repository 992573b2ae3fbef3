/*
 * Looks up and shows the device's IP details. requestIpInfo runs from onResume, onRefresh, any
 * result-view click and D-pad center; it shows a spinner and then either enqueues an IpInfoRequest
 * on the shared MyApp.requestQueue or, with no network, posts a "500" ResponseEvent.
 * onResponseEvent takes ResponseEvent posts from the MessageBus, turns sentinel codes into error
 * text or parses the JSON reply, and calls showResult. showResult fills the text views and loads
 * the flag through a lazily built shared ImageLoader. The handler is registered only between
 * onStart, which subscribes this activity's @OnEvent methods to the bus, and onStop, which removes
 * them.
 */
package net.obrodex.az;

import api.IpInfoRequest;

import bus.HandlerMethod;
import bus.HandlerMethodFinder;
import bus.MessageBus;
import bus.MethodScan;
import bus.OnEvent;
import bus.Registration;

import cache.MemoryCache;

import common.SubscriberException;
import common.TextUtil;

import download.ImageDownloader;

import events.ResponseEvent;

import handlers.ResponseHandler;

import imageload.CachedBitmap;
import imageload.FadingDrawable;
import imageload.ImageLoader;
import imageload.ImageRequest;
import imageload.ImageViewLoad;
import imageload.LoadDispatcher;
import imageload.LoadStats;
import imageload.LoaderExecutor;
import imageload.LoaderThreadFactory;
import imageload.LoaderUtils;
import imageload.MainThreadHandler;
import imageload.RequestBuilder;
import imageload.RequestTransform;

import imaging.ImageRequestData;

import listeners.RequestErrorListener;

import requests.HttpQueue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import ui.BaseActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Bound once in onCreate; requestIpInfo and showResult change their visibility, so they must
     * be set before either runs, which holds because onResume always follows onCreate.
     */
    public TextView errorText;
    public TextView ipText;
    public TextView countryText;
    public TextView stateText;
    public TextView cityText;
    public ImageView flagImage;
    public ProgressBar progressBar;
    public LinearLayout resultLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ImageView refreshImage = findViewById(R.id.refresh);
        ImageView infoImage = findViewById(R.id.info);
        errorText = findViewById(R.id.error_text);
        ipText = findViewById(R.id.ip_text);
        countryText = findViewById(R.id.country_text);
        cityText = findViewById(R.id.city_text);
        stateText = findViewById(R.id.state_text);
        flagImage = findViewById(R.id.flag);
        progressBar = findViewById(R.id.progress_loader);
        resultLayout = findViewById(R.id.result_ll);

        // The Typeface fields are static and set in MyApp.onCreate, which Android runs before any
        // activity is created, so both fonts are loaded by this point.
        errorText.setTypeface(MyApp.regularFont);
        ipText.setTypeface(MyApp.regularFont);
        countryText.setTypeface(MyApp.lightFont);
        stateText.setTypeface(MyApp.lightFont);
        cityText.setTypeface(MyApp.lightFont);

        // The error text, every result text view and the flag all route to onClick, which just
        // reruns the lookup, so tapping an error message retries.
        errorText.setOnClickListener(this);
        ipText.setOnClickListener(this);
        countryText.setOnClickListener(this);
        stateText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        flagImage.setOnClickListener(this);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onStart has subscribed this activity to the bus, so the event for this lookup
        // has a registered receiver; every return to the foreground repeats the lookup.
        requestIpInfo();
    }

    /**
     * Public and taking a single View, which is the signature Android needs for a method named in
     * a layout's onClick attribute.
     */
    public void onRefresh(View v){
        requestIpInfo();
    }

    public void onRate(View v){
        String appPackageName = getPackageName();
        // The market: scheme opens a store app. If no app handles it, startActivity throws
        // ActivityNotFoundException and the same package page opens as a web URL instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void onWebsite(View v){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://ip-lookup.example/"));
        startActivity(intent);
    }




    public final void requestIpInfo(){
        resultLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Loading state: the container is visible with only the spinner showing, and every result
        // and error view is hidden, so showResult can reveal just the views for its outcome.
        resultLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        ipText.setVisibility(View.GONE);
        countryText.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        cityText.setVisibility(View.GONE);
        flagImage.setVisibility(View.GONE);

        Context con=getBaseContext();
        // getActiveNetworkInfo returns null when no network is active. isConnectedOrConnecting
        // also accepts a link that is still being set up, so a request can go out before the
        // connection is complete.
        ConnectivityManager connMgr = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()){
            // The request is added to the queue by hand in this order: queue back-reference, entry
            // in currentRequests, sequence number, marker, queued callback, and finally routing to
            // the network or cache queue.
            IpInfoRequest stringRequest = new IpInfoRequest(new ResponseHandler(1), new RequestErrorListener());
            HttpQueue queue = MyApp.requestQueue;
            stringRequest.queue = queue;
            // currentRequests is shared with other code that locks on it, so the add is done under
            // that same monitor.
            synchronized (queue.currentRequests) {
                queue.currentRequests.add(stringRequest);
            }
            // incrementAndGet gives each request a number one above the last one this queue handed
            // out. It is set before the request reaches either dispatch queue.
            stringRequest.sequence = queue.sequence.incrementAndGet();
            stringRequest.addMarker("add-to-queue");
            queue.onRequestQueued();
            // requests that skip the cache go straight to the network queue
            if (!stringRequest.shouldCache) {
                queue.networkQueue.add(stringRequest);
            } else {
                queue.cacheQueue.add(stringRequest);
            }
        }else {
            // The offline path never touches the network; onResponseEvent treats the "500" payload
            // as a connection error.
            MessageBus.getDefault().post(new ResponseEvent("500"));
        }

    }


    /**
     * Found by the reflective scan in onStart. It must stay public and non-static and take exactly
     * one parameter, whose type, ResponseEvent, decides which posts it receives.
     */
    @OnEvent
    public void onResponseEvent(final ResponseEvent event) {
        final String rs = event.response;

        Log.d("LoggerZ2", rs);

        // Sentinel payloads are handled before any parsing. "500", posted by requestIpInfo when
        // offline, shows check_connection, and "11" shows no_wifi; both pass empty strings for the
        // other fields.
        if(rs.equals("500")){
            showResult(true,getString(R.string.check_connection),"","","","");
            return;
        }

        if(rs.equals("11")){
            showResult(true,getString(R.string.no_wifi),"","","","");
            return;
        }

        String ip = "";
        String country = "";
        String state = "";
        String city = "";
        String lat = "";
        String lon = "";
        String flag_png = "";
        String flag_svg = "";
        try {
            // The reply must be an object with string fields ip, country, state and city, plus
            // location and flags. Those two are read as strings and parsed again, so they may be
            // nested objects or JSON text. A missing key or malformed text throws JSONException.
            JSONObject jsonObj = new JSONObject(rs);

            ip = jsonObj.getString("ip");
            country = jsonObj.getString("country");
            state = jsonObj.getString("state");
            city = jsonObj.getString("city");
            JSONObject jsonObjLocation = new JSONObject(jsonObj.getString("location"));
            lat = jsonObjLocation.getString("lat");
            lon = jsonObjLocation.getString("lon");
            JSONObject jsonObjFlags = new JSONObject(jsonObj.getString("flags"));
            flag_png = jsonObjFlags.getString("png");
            flag_svg = jsonObjFlags.getString("svg");


            // Only the PNG flag URL is passed on to the view.
            showResult(false,ip,country,state,city,flag_png);

        } catch (JSONException e) {
            // Any parse failure shows the same no_wifi message as the "11" sentinel.
            showResult(true,getString(R.string.no_wifi),"","","","");
            e.printStackTrace();
        }
    }

    /**
     * When isError is true, ip holds the message to show and the other arguments are ignored.
     * Otherwise the four text values fill their views and flag is loaded into flagImage.
     */
    public final void showResult(boolean isError, String ip, String country, String state, String city, String flag){
        resultLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if(isError){
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(ip);
        }
        else{
            ipText.setVisibility(View.VISIBLE);
            countryText.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.VISIBLE);
            flagImage.setVisibility(View.VISIBLE);

            ipText.setText(ip);
            countryText.setText(country);
            stateText.setText(state);
            cityText.setText(city);

            // lazily build the shared image loader
            if (ImageLoader.singleton == null) {
                // Double-checked locking on ImageLoader.class: the outer null test skips the lock
                // once the loader exists, and the inner test stops two callers that both saw null
                // from each building a loader.
                synchronized (ImageLoader.class) {
                    if (ImageLoader.singleton == null) {
                        // The context comes from PicassoProvider's static field; if that was never
                        // set, creating the loader fails with IllegalStateException.
                        Context providerContext = PicassoProvider.context;
                        if (providerContext == null) {
                            throw new IllegalStateException("context == null");
                        }
                        // Every part is built on the application context, so the shared loader
                        // holds that context rather than this activity.
                        Context applicationContext = providerContext.getApplicationContext();
                        ImageDownloader downloader = new ImageDownloader(applicationContext, 17);
                        MemoryCache memoryCache = new MemoryCache(applicationContext);
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        PriorityBlockingQueue queue = new PriorityBlockingQueue<>();
                        LoaderThreadFactory threadFactory = new LoaderThreadFactory();
                        // The executor takes work from a PriorityBlockingQueue, which hands out
                        // waiting tasks by their ordering rather than in arrival order.
                        LoaderExecutor executor = new LoaderExecutor(3, 3, 0L, unit, queue, threadFactory);
                        RequestTransform transform = RequestTransform.IDENTITY;
                        LoadStats loadStats = new LoadStats(memoryCache);
                        MainThreadHandler handler = ImageLoader.HANDLER;
                        LoadDispatcher dispatcher = new LoadDispatcher(applicationContext, executor, handler, downloader, memoryCache, loadStats);
                        ImageLoader.singleton = new ImageLoader(applicationContext, dispatcher, memoryCache, transform, loadStats);
                    }
                }
            }
            ImageLoader loader = ImageLoader.singleton;
            RequestBuilder builder;
            // A null flag gives the builder a null URI. An empty or whitespace-only string instead
            // throws IllegalArgumentException out of showResult.
            if (flag == null) {
                builder = new RequestBuilder(loader, null);
            } else {
                if (flag.trim().length() == 0) {
                    throw new IllegalArgumentException("Path must not be empty.");
                }
                Uri flagUri = Uri.parse(flag);
                builder = new RequestBuilder(loader, flagUri);
            }
            ImageView view = flagImage;
            // The start time is captured before the checks and stored on the request as
            // startedNanos.
            long nanoTime = System.nanoTime();
            // Loading into a view must happen on the main thread, so this throws if showResult is
            // reached from any other thread.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new IllegalStateException("Method call should happen from the main thread.");
            }
            if (view == null) {
                throw new IllegalArgumentException("Target must not be null.");
            }
            ImageRequestData data = builder.data;
            // Nothing to load: any earlier load for this view is cancelled and the view is
            // cleared.
            if (data.uri == null && data.resourceId == 0) {
                builder.loader.cancelExisting(view);
                view.setImageDrawable(null);
                if (view.getDrawable() instanceof Animatable) {
                    ((Animatable) view.getDrawable()).start();
                }
            } else {
                // Each request takes the next id from the shared static counter, so ids stay
                // distinct across all builders.
                int requestId = RequestBuilder.NEXT_ID.getAndIncrement();
                ImageRequestData requestData = builder.data;
                // A priority of 0 counts as unset and is replaced by 2 before the request is
                // built.
                if (requestData.priority == 0) {
                    requestData.priority = 2;
                }
                int priority = requestData.priority;
                Uri uri = requestData.uri;
                int resourceId = requestData.resourceId;
                Bitmap.Config config = requestData.config;
                // Target width and height are both 0, so no resize is requested here.
                ImageRequest request = new ImageRequest(uri, resourceId, 0, 0, config, priority);
                request.id = requestId;
                request.startedNanos = nanoTime;
                if (builder.loader.loggingEnabled) {
                    LoaderUtils.log("Main", "created", request.idLabel(), request.toString());
                }
                // build the memory cache key
                StringBuilder keyBuilder = LoaderUtils.KEY_BUILDER;
                // The cache key is the URI text, or the resource id when there is no URI, then a
                // newline, then a resize line when the request has a size. Resource id 42 without
                // a size gives "42\n"; with a size it gives "42\nresize:0x0\n".
                if (uri != null) {
                    String uriText = uri.toString();
                    // Reserves 50 spare characters up front so the suffixes can be appended
                    // without the buffer regrowing.
                    keyBuilder.ensureCapacity(uriText.length() + 50);
                    keyBuilder.append(uriText);
                } else {
                    keyBuilder.ensureCapacity(50);
                    keyBuilder.append(resourceId);
                }
                keyBuilder.append('\n');
                if (request.hasSize()) {
                    keyBuilder.append("resize:");
                    keyBuilder.append(0);
                    keyBuilder.append('x');
                    keyBuilder.append(0);
                    keyBuilder.append('\n');
                }
                String key = keyBuilder.toString();
                // KEY_BUILDER is a shared static buffer. It must be emptied after use, or the next
                // key would start with this key's text.
                keyBuilder.setLength(0);
                ImageLoader imageLoader = builder.loader;
                // On a hit the bitmap is read straight from the cache map entry; on a miss bitmap
                // stays null.
                CachedBitmap cached = imageLoader.cache.map.get(key);
                Bitmap bitmap;
                if (cached != null) {
                    bitmap = cached.bitmap;
                } else {
                    bitmap = null;
                }
                LoadStats stats = imageLoader.stats;
                // Hits and misses are reported to the stats handler as two different empty
                // messages before the view is changed.
                if (bitmap != null) {
                    stats.handler.sendEmptyMessage(0);
                } else {
                    stats.handler.sendEmptyMessage(1);
                }
                if (bitmap != null) {
                    // Cache hit: earlier loads for the view are cancelled and any running
                    // animation in the old drawable is stopped. The bitmap is then shown in a
                    // FadingDrawable that is also given the old drawable.
                    builder.loader.cancelExisting(view);
                    ImageLoader current = builder.loader;
                    Context loaderContext = current.context;
                    boolean showIndicators = current.showIndicators;
                    Drawable drawable = view.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).stop();
                    }
                    view.setImageDrawable(new FadingDrawable(loaderContext, bitmap, drawable, 1, false, showIndicators));
                    if (builder.loader.loggingEnabled) {
                        LoaderUtils.log("Main", "completed", request.idLabel(), "from ".concat(TextUtil.loadedFromName(1)));
                    }
                } else {
                    // Cache miss: the view is cleared and an ImageViewLoad carrying the view, the
                    // request and the same key is handed to the loader to fetch the image.
                    view.setImageDrawable(null);
                    if (view.getDrawable() instanceof Animatable) {
                        ((Animatable) view.getDrawable()).start();
                    }
                    ImageLoader current = builder.loader;
                    ImageViewLoad load = new ImageViewLoad(current, view, request, key);
                    builder.loader.enqueue(load);
                }
            }
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)  {
        // D-pad center reruns the lookup and returns false, which reports the key as not handled;
        // all other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                requestIpInfo();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View v) {
        requestIpInfo();
    }

    @Override
    public final void onStart(){
        super.onStart();
        // Registers this activity's @OnEvent methods with the bus. The method list is cached per
        // runtime class in METHOD_CACHE, and the class and its superclasses are scanned by
        // reflection only on a cache miss.
        MessageBus messageBus = MessageBus.getDefault();
        Class subscriberClass = getClass();
        List<HandlerMethod> handlerMethods = HandlerMethodFinder.METHOD_CACHE.get(subscriberClass);
        if (handlerMethods == null) {
            MethodScan scan = HandlerMethodFinder.prepareScan();
            scan.currentClass = subscriberClass;
            scan.skipSuperclasses = false;
            while (true) {
                Class currentClass = scan.currentClass;
                if (currentClass == null) {
                    break;
                }
                Method[] declaredMethods;
                try {
                    // getDeclaredMethods can throw when a signature refers to a class that cannot
                    // be loaded. The getMethods fallback already includes inherited public
                    // methods, so the superclass walk is turned off. A LinkageError from the
                    // fallback ends in SubscriberException.
                    declaredMethods = currentClass.getDeclaredMethods();
                } catch (Throwable declaredError) {
                    try {
                        declaredMethods = scan.currentClass.getMethods();
                    } catch (LinkageError linkageError) {
                        String message = TextUtil.join("Could not inspect methods of ".concat(scan.currentClass.getName()),
                                ". Please make this class visible to EventBus annotation processor to avoid reflection.");
                        throw new SubscriberException(message, linkageError);
                    }
                    scan.skipSuperclasses = true;
                }
                // A method qualifies when it passes the modifier filter, takes exactly one
                // parameter and carries @OnEvent; that parameter's type is its event type.
                for (Method method : declaredMethods) {
                    int modifiers = method.getModifiers();
                    // public, and neither static, abstract, bridge nor synthetic
                    if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & 0x1448) == 0) {
                        Class[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length == 1) {
                            OnEvent annotation = method.getAnnotation(OnEvent.class);
                            if (annotation != null) {
                                Class eventType = parameterTypes[0];
                                HashMap methodsByEventType = scan.methodsByEventType;
                                // Duplicates per event type: the first handler is stored as a
                                // Method. When a second arrives, the first is rechecked with
                                // checkAdd and its slot is replaced by the scan itself as a
                                // marker, so a third only has the new method checked. Any method
                                // that fails checkAdd is skipped.
                                Object existing = methodsByEventType.put(eventType, method);
                                if (existing != null) {
                                    if (existing instanceof Method) {
                                        if (!scan.checkAdd((Method) existing, eventType)) {
                                            throw new IllegalStateException();
                                        }
                                        methodsByEventType.put(eventType, scan);
                                    }
                                    if (!scan.checkAdd(method, eventType)) {
                                        continue;
                                    }
                                }
                                ThreadMode mode = annotation.threadMode();
                                scan.handlerMethods.add(new HandlerMethod(method, eventType, mode, annotation.priority(), annotation.sticky()));
                            }
                        }
                    }
                }
                // Moves on to the superclass unless the getMethods fallback was used. The walk
                // ends at the first class whose name starts with java., javax., android. or
                // androidx., so framework classes are not scanned.
                if (!scan.skipSuperclasses) {
                    String name = (scan.currentClass = scan.currentClass.getSuperclass()).getName();
                    if (!name.startsWith("java.") && !name.startsWith("javax.") && !name.startsWith("android.")
                            && !name.startsWith("androidx.")) {
                        continue;
                    }
                }
                scan.currentClass = null;
            }
            // If no method qualifies, registration fails with SubscriberException, so at least one
            // @OnEvent method such as onResponseEvent must remain.
            handlerMethods = HandlerMethodFinder.collectAndRelease(scan);
            if (handlerMethods.isEmpty()) {
                throw new SubscriberException("Subscriber " + subscriberClass
                        + " and its super classes have no public methods with the @Subscribe annotation");
            }
            // Caching the result lets every later onStart for the same class skip the scan.
            HandlerMethodFinder.METHOD_CACHE.put(subscriberClass, handlerMethods);
        }
        // Subscribing under the bus monitor, the same one onStop takes, keeps this registration
        // from interleaving with an unregistration.
        synchronized (messageBus) {
            for (HandlerMethod handlerMethod : handlerMethods) {
                messageBus.subscribe(this, handlerMethod);
            }
        }
    }

    @Override
    public final void onStop(){
        super.onStop();
        MessageBus messageBus = MessageBus.getDefault();
        synchronized (messageBus) {
            // typesBySubscriber lists the event types this activity registered for. Each type's
            // registration list is then cleared of entries whose subscriber is this activity.
            List<Class<?>> eventTypes = messageBus.typesBySubscriber.get(this);
            if (eventTypes != null) {
                for (Class<?> eventType : eventTypes) {
                    List<Registration> registrations = messageBus.subscriptionsByEventType.get(eventType);
                    if (registrations != null) {
                        int size = registrations.size();
                        for (int index = 0; index < size; index++) {
                            Registration registration = registrations.get(index);
                            // After a removal, index and size both drop by one so the element that
                            // shifted into this slot is checked. In [this, this, other], the first
                            // pass removes index 0, index returns to 0, and the second entry is
                            // removed too.
                            if (registration.subscriber == this) {
                                registration.active = false;
                                registrations.remove(index);
                                index--;
                                size--;
                            }
                        }
                    }
                }
                // Dropping the entry means a second onStop with no onStart in between takes the
                // warning branch.
                messageBus.typesBySubscriber.remove(this);
            } else {
                // Unregistering a subscriber that was never registered only logs a warning; it
                // does not throw.
                messageBus.logger.log(Level.WARNING,
                        "Subscriber to unregister was not registered before: " + getClass());
            }
        }
    }

}
