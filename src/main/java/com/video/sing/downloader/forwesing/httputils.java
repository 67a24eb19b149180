/*
 * Runs the HTTP requests of httpjob_ser jobs on one shared OkHttp client and routes each result
 * back to its job. _submitjob gives a job the next task id, stores it in _taskidtojob and executes
 * its request. The client then raises hc_ResponseSuccess or hc_ResponseError with that id. On
 * success the body is streamed asynchronously into a file in the cache folder named by the task
 * id, and response_StreamFinish completes the job. _completejob drops the id from the map, sets
 * the job's result and calls its _complete. _process_globals and then service_create must run
 * before any job is submitted, since they build and initialize the client, the map and the folder.
 */
package com.video.sing.downloader.forwesing;

import android.app.Service;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper;

//Service
/**
 * Runs the requests of httpjob_ser jobs. Each job gets a task id, and a successful body is saved in
 * _tempfolder under that id.
 */
public class httputils extends Service {

    public static Class<?> getObject() {
        return httputils.class;
    }

    public static BA processBA;

    @Override
    public void onCreate() {
        super.onCreate();
        // The BA is built only on the first create in a process, so the static client, map and
        // counter survive the service being destroyed and created again.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.video.sing.downloader.forwesing", "com.video.sing.downloader.forwesing.httputils");
            // Runs the process globals of all modules, guarded in main so it happens once per
            // process whichever module starts first.
            main.initializeProcessGlobals();
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        processBA.service = this;
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (httputils) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {

            @Override
            public void run() {
                BA.LogInfo("** Service (httputils) Start **");
                processBA.raiseEvent(null, "service_start");
            }
        });
        // Not sticky: the system does not restart this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        processBA.service = null;
        processBA.setActivityPaused(true);
    }

    @Override
    public android.os.IBinder onBind(Intent intent) {
        return null;
    }
    public static OkHttpClientWrapper _hc = null;
    public static anywheresoftware.b4a.objects.collections.Map _taskidtojob = null;
    public static String _tempfolder = "";
    /**
     * The last task id handed out; it is 0 before any job, so the first job gets 1.
     */
    public static int _taskcounter = 0;

    public static String _completejob(int _taskid, boolean _success, String _errormessage) throws Exception {
        // Each task id completes once: it is removed here, so the job must still be in the map
        // when its success or error event arrives.
        httpjob_ser _job = (httpjob_ser) (_taskidtojob.Get(_taskid));
        _taskidtojob.Remove(_taskid);
        _job._success = _success;
        _job._errormessage = _errormessage;
        _job._complete(_taskid);
        return "";
    }

    public static String _hc_responseerror(OkHttpClientWrapper.OkHttpResponse _response, String _reason, int _statuscode, int _taskid) throws Exception {
        _completejob(_taskid, false, _reason);
        return "";
    }

    public static String _hc_responsesuccess(OkHttpClientWrapper.OkHttpResponse _response, int _taskid) throws Exception {
        httpjob_ser _job = (httpjob_ser) (_taskidtojob.Get(_taskid));
        // The body goes to a file named by the id's decimal text, for example task 7 writes "7" in
        // the cache folder, replacing any file of that name.
        anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(_tempfolder, BA.NumberToString(_taskid), false);
        java.io.OutputStream _stream = _out.getObject();
        // A download of the service counts its bytes; a cancel before this point closes the stream
        // at once, so the transfer fails.
        if (_job._tag instanceof downloadewesingnow._jobtag) {
            downloadewesingnow._jobtag _jt = (downloadewesingnow._jobtag) (_job._tag);
            _jt.CountingStream.Initialize(_stream);
            _jt.Total = _response.getContentLength();
            _stream = _jt.CountingStream.getObject();
            if ((_jt.Data.url).equals("")) {
                _jt.CountingStream.Close();
            }
        }
        // Copies the body into the stream in the background, closes the stream when done, and
        // raises response_StreamFinish with the same task id.
        _response.GetAsynchronously(processBA, "response", _stream, true, _taskid);
        return "";
    }

    public static String _process_globals() throws Exception {
        _hc = new OkHttpClientWrapper();
        _taskidtojob = new anywheresoftware.b4a.objects.collections.Map();
        _tempfolder = "";
        _taskcounter = 0;
        return "";
    }

    public static String _response_streamfinish(boolean _success, int _taskid) throws Exception {
        if (_success) {
            _completejob(_taskid, _success, "");
        } else {
            // On a failed copy the job's error message comes from the last exception raised in
            // this process.
            _completejob(_taskid, _success, anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
        }
        return "";
    }

    public static String _service_create() throws Exception {
        _tempfolder = anywheresoftware.b4a.keywords.Common.File.getDirInternalCache();
        _hc.Initialize("hc");
        _taskidtojob.Initialize();
        return "";
    }

    public static String _submitjob(httpjob_ser _job) throws Exception {
        // Incremented before use, so ids run 1, 2, 3… and stay unique while the process lives.
        _taskcounter = _taskcounter + 1;
        _taskidtojob.Put(_taskcounter, _job);
        // Basic credentials are sent only when both the user name and the password are set.
        if (_job._username.length() > 0 && _job._password.length() > 0) {
            _hc.ExecuteCredentials(processBA, _job._getrequest(), _taskcounter, _job._username, _job._password);
        } else {
            _hc.Execute(processBA, _job._getrequest(), _taskcounter);
        }
        return "";
    }
}
