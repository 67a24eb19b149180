/*
 * Runs an Android service that downloads files over HTTP, one job per URL, and shows their
 * progress in a foreground notification. _startdownload creates an httpjob_ser for each URL and
 * stores it in the shared _jobs map, with a _jobtag holding the caller's target, event name and
 * counting stream. For the first active job it also starts a one-second timer and a partial wake
 * lock. Each tick reports bytes counted against Total to the notification and to the caller's
 * EventName_Progress sub. When a job raises JobDone here, _jobdone removes it, saves a successful
 * file and sends EventName_Complete, and the timer ends once the map is empty.
 */
package com.video.sing.downloader.forwesing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.randomaccessfile.CountingStreams;

//Service
public class downloadewesingnow extends Service {

    /**
     * Describes one download request passed to _startdownload: url is also the key in _jobs, and
     * the caller's sub names are built from Target and EventName as EventName + "_Progress" and
     * EventName + "_Complete".
     */
    public static class _downloaddata {

        public boolean IsInitialized;
        public String url;
        public Object Target;
        public String EventName;

        public void Initialize() {
            IsInitialized = true;
            url = "";
            Target = new Object();
            EventName = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    /**
     * Holds the state of one job, stored in httpjob_ser._tag; progress is reported as the pair
     * (CountingStream.getCount(), Total), meaning bytes so far and bytes expected.
     */
    public static class _jobtag {

        public boolean IsInitialized;
        public _downloaddata Data;
        public CountingStreams.CountingOutput CountingStream;
        public long Total;

        public void Initialize() {
            IsInitialized = true;
            Data = new downloadewesingnow._downloaddata();
            CountingStream = new CountingStreams.CountingOutput();
            Total = 0;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    /**
     * Used as the event target of every job, so each job's JobDone is delivered to this service's
     * static _jobdone.
     */
    public static Class<?> getObject() {
        return downloadewesingnow.class;
    }

    private ServiceHelper _service;
    /**
     * Set in onCreate and cleared in onDestroy; _starttimer and _endtimer dereference it, so they
     * need a live service instance.
     */
    static downloadewesingnow mostCurrent;
    /**
     * Created once per process and kept across service restarts, which is why onCreate checks it
     * for null.
     */
    public static BA processBA;

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first creation in a process builds the BA, runs main.initializeProcessGlobals
        // by reflection and loads the sub table; later creations reuse all three.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.video.sing.downloader.forwesing", "com.video.sing.downloader.forwesing.downloadewesingnow");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                String pkgName = BA.applicationContext.getPackageName();
                Class<?> clsObj = Class.forName(pkgName + ".main");
                java.lang.reflect.Method method = clsObj.getMethod("initializeProcessGlobals");
                method.invoke(null);

            } catch (Exception e) {
                // A reflection failure is rethrown unchecked, so onCreate aborts instead of
                // running with uninitialised globals.
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }

        _service = new ServiceHelper(this);
        processBA.service = this;

        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.video.sing.downloader.forwesing.downloadewesingnow", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
        // service_create is raised here only when StarterHelper allows it; otherwise the deferred
        // runnable in onStartCommand raises it before handling the start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (downloadewesingnow) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // The legacy callback forwards to onStartCommand with zero flags and start id.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // When StarterHelper returns false, the start is queued until layout waits end, and that
        // path raises service_create first so create still comes before start.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {

            @Override
            public void run() {

                handleStart(intent);
            }
        })) {
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {

                @Override
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (downloadewesingnow) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[]{intent, flags, startId});
        // START_NOT_STICKY keeps the system from recreating the service after a kill unless a new
        // start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
    }

    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (downloadewesingnow) Start **");
        // Nothing is raised when the service has no service_start sub; when it takes a parameter
        // it receives an IntentWrapper, left without an object if the intent was null.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
                if (intent != null) {
                    // intents forwarded by the receiver arrive wrapped in an extra
                    if (intent.hasExtra("b4a_internal_intent")) {
                        iw.setObject(intent.getParcelableExtra("b4a_internal_intent"));
                    } else {
                        iw.setObject(intent);
                    }
                }
                processBA.raiseEvent(null, "service_start", iw);
            } else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (downloadewesingnow) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        // Cleared only after service_destroy has run, so that handler can still reach the service.
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public android.os.IBinder onBind(Intent intent) {
        return null;
    }
    public anywheresoftware.b4a.keywords.Common __c = null;
    public static anywheresoftware.b4a.objects.collections.Map _jobs = null;
    public static anywheresoftware.b4a.objects.Timer _timer1 = null;
    public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pw = null;
    public static anywheresoftware.b4a.objects.NotificationWrapper _n = null;
    public static String _tenfile = "";
    public static String _thumuc = "";
    public com.video.sing.downloader.forwesing.main _main = null;
    public com.video.sing.downloader.forwesing.statemanager _statemanager = null;
    public com.video.sing.downloader.forwesing.httputils _httputils = null;
    public com.video.sing.downloader.forwesing.starter _starter = null;
    public com.video.sing.downloader.forwesing.frmreadwesing _frmreadwesing = null;
    public com.video.sing.downloader.forwesing.publiccodewesing _publiccodewesing = null;
    public com.video.sing.downloader.forwesing.clipboardforwesing _clipboardforwesing = null;

    /**
     * Turns any broadcast into a service start by putting the broadcast intent in the
     * b4a_internal_intent extra, which handleStart unwraps.
     */
    public static class downloadewesingnow_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            android.content.Intent in = new android.content.Intent(context, downloadewesingnow.class);
            if (intent != null) {
                in.putExtra("b4a_internal_intent", intent);
            }
            context.startService(in);
        }

    }

    /**
     * For an unknown URL only a toast is shown. For a known job, closing an initialized counting
     * stream ends the write; otherwise the request's url is cleared. The job stays in _jobs until
     * _jobdone removes it.
     */
    public static String _canceldownload(String _url) throws Exception {
        if (_jobs.ContainsKey(_url) == false) {
            anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Ignoring cancel request."), false);
        } else {
            httpjob_ser _job = (httpjob_ser) (_jobs.Get(_url));
            downloadewesingnow._jobtag _jt = (downloadewesingnow._jobtag) (_job._tag);
            if (_jt.CountingStream.IsInitialized()) {
                _jt.CountingStream.Close();
            } else {
                _jt.Data.url = "";
            }
        }
        return "";
    }

    /**
     * Undoes _starttimer: leaves the foreground state, stops the ticks and releases the wake lock.
     */
    public static String _endtimer() throws Exception {
        mostCurrent._service.StopForeground(1);
        _timer1.setEnabled(false);
        _pw.ReleasePartialLock();
        return "";
    }

    public static String _jobdone(httpjob_ser _job) throws Exception {
        // Removal comes first so the size counts only the jobs still running; with two active
        // jobs, the first to finish leaves size 1 and the timer runs on, and the second leaves 0
        // and calls _endtimer.
        _jobs.Remove(_job._jobname);
        downloadewesingnow._jobtag _jt = (downloadewesingnow._jobtag) (_job._tag);
        if (_jobs.getSize() == 0) {
            _endtimer();
        }
        if (_job._success) {
            // A last Progress call with the final counts is queued before Complete, so the caller
            // sees them in that order.
            anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA, _jt.Data.Target, _jt.Data.EventName + "_Progress", _jt.CountingStream.getCount(), _jt.Total);
            anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA, _jt.Data.Target, _jt.Data.EventName + "_Complete", _job);
            // The body is copied from the job's temp file into _tenfile in the folder from
            // publiccodewesing._duongdanmacdinh; append is false, so an existing file is
            // overwritten.
            anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(publiccodewesing._duongdanmacdinh(processBA, _thumuc), _tenfile, false);
            anywheresoftware.b4a.keywords.Common.File.Copy2(_job._getinputstream().getObject(), _out.getObject());
            _out.Close();
            // Deletes the temp file named by the job's task id once its content has been copied.
            _job._release();
            anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Download succesfull  " + _tenfile), false);
        } else {
            // On failure Complete is still sent, and the partial temp file is released.
            anywheresoftware.b4a.keywords.Common.Log(_job._errormessage);
            anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA, _jt.Data.Target, _jt.Data.EventName + "_Complete", _job);
            _job._release();
        }
        return "";
    }

    /**
     * Creates the shared objects once per process; _jobs and _timer1 still need Initialize in
     * _service_create before use.
     */
    public static String  _process_globals() throws Exception {
        _jobs = new anywheresoftware.b4a.objects.collections.Map();
        _timer1 = new anywheresoftware.b4a.objects.Timer();
        _pw = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
        _n = new anywheresoftware.b4a.objects.NotificationWrapper();
        _tenfile = "";
        _thumuc = "";
        return "";
    }

    public static String _service_create() throws Exception {

        _jobs.Initialize();
        // A 1000 ms interval gives one tick per second; the timer stays disabled until
        // _starttimer, and its ticks arrive at _timer1_tick through the "timer1" event name.
        _timer1.Initialize(processBA, "timer1", 1000);
        return "";
    }

    public static String _service_destroy() throws Exception {
        return "";
    }

    public static String _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception {

        return "";
    }

    public static String _startdownload(downloadewesingnow._downloaddata _dd) throws Exception {
        // A URL already in _jobs is refused with a toast; the key is freed only when _jobdone
        // removes it.
        if (_jobs.ContainsKey(_dd.url)) {
            anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Ignoring duplicate request."), false);
        } else {
            httpjob_ser _job = new httpjob_ser();
            // The URL is also the job name, which lets _jobdone remove the map entry by _jobname.
            _job._initialize(processBA, _dd.url, downloadewesingnow.getObject());
            downloadewesingnow._jobtag _jt = new downloadewesingnow._jobtag();
            _jt.Initialize();
            _jt.Data = _dd;
            _job._tag = _jt;
            // The entry is stored before _download, which only queues SubmitJob for later, so the
            // job is in the map before any progress or completion can arrive.
            _jobs.Put(_dd.url, _job);
            _job._download(_dd.url);
            // Only the first of concurrent jobs starts the timer and notification; later jobs
            // share them.
            if (_timer1.getEnabled() == false) {
                _starttimer(_dd.Target);
            }
        }
        return "";
    }

    /**
     * Builds a silent notification, makes the service foreground with notification id 1, enables
     * the ticks and takes a partial wake lock so the CPU keeps running while downloads are active.
     */
    public static String _starttimer(Object _target) throws Exception {
        _n.Initialize();
        _n.setIcon("icon");
        _n.setVibrate(false);
        _n.setSound(false);
        _n.setLight(false);
        _n.SetInfo(processBA, "Downloading file..." + _tenfile, anywheresoftware.b4a.keywords.Common.Application.getLabelName(), _target);
        mostCurrent._service.StartForeground(1, _n.getObject());
        _timer1.setEnabled(true);
        _pw.PartialLock(downloadewesingnow.processBA);
        return "";
    }

    public static String _timer1_tick() throws Exception {
        // Every job with an initialized stream writes the same notification id 1, so with several
        // jobs the last one in the loop is what each tick shows.
        BA.IterableList jobsList = _jobs.Values();
        for (int i = 0; i < jobsList.getSize(); i++) {
            httpjob_ser _job = (httpjob_ser) (jobsList.Get(i));
            downloadewesingnow._jobtag _jt = (downloadewesingnow._jobtag) (_job._tag);
            if (_jt.CountingStream.IsInitialized()) {
                // Sizes are shown in whole kilobytes: a count of 524288 and Total of 1048576
                // display "Downloading 512KB / 1024KB".
                _n.SetInfo(processBA, "Download file " + _tenfile, "Downloading " + anywheresoftware.b4a.keywords.Common.NumberFormat(_jt.CountingStream.getCount() / (double) 1024, 0, 0) + "KB / " + anywheresoftware.b4a.keywords.Common.NumberFormat(_jt.Total / (double) 1024, 0, 0) + "KB", main.getObject());
                _n.setAutoCancel(true);
                _n.Notify(1);
                // Unlike the delayed calls in _jobdone, progress goes through CallSubNew3, called
                // with the current count and Total.
                anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA, _jt.Data.Target, _jt.Data.EventName + "_Progress", _jt.CountingStream.getCount(), _jt.Total);
            }
        }
        return "";
    }
}
