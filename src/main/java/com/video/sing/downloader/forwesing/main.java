/*
 * The launcher activity: it builds its BA, runs the process globals and raises activity_create.
 * When started by a SEND intent with text, _taibai runs as a resumable sub that waits for the
 * post's "complete" event. On "OK" it chooses the folder and file name from the post's isMV flag
 * and asks downloadewesingnow to StartDownload a _downloaddata with main as Target and "dl" as
 * EventName. The service reports back through dl_Progress and dl_Complete. The static _thumuc and
 * _tenfile of downloadewesingnow are set here before the download starts and read again in
 * dl_complete, so one download at a time decides which folder is listed.
 */
package com.video.sing.downloader.forwesing;

import android.app.Activity;

import anywheresoftware.b4a.BA;

//Activity
/**
 * The launcher. Started with a shared link, it reads the post, downloads its video or song in
 * downloadewesingnow and lists that kind's folder when the download ends.
 */
public class main extends Activity {

    public static main mostCurrent;
    public static BA processBA;
    /**
     * Guards initializeProcessGlobals so a second activity create in the same process does not
     * reset the services' shared state.
     */
    private static boolean processGlobalsRun = false;

    public static Class<?> getObject() {
        return main.class;
    }

    /** Runs each module's process globals once per process. */
    public static void initializeProcessGlobals() {
        if (processGlobalsRun == false) {
            processGlobalsRun = true;
            try {
                downloadewesingnow._process_globals();
                httputils._process_globals();
            } catch (Exception e) {
                // The modules' subs declare Exception, so a failure is rethrown unchecked and
                // stops the create.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before activity_create is raised, because _activity_create reads the starting intent
        // through mostCurrent.
        mostCurrent = this;
        processBA = new BA(this, null, null, "com.video.sing.downloader.forwesing", "com.video.sing.downloader.forwesing.main");
        processBA.loadHtSubs(this.getClass());
        initializeProcessGlobals();
        BA.LogInfo("** Activity (main) Create **");
        processBA.raiseEvent(null, "activity_create", true);
    }
    public anywheresoftware.b4a.keywords.Common __c = null;

    public static String _activity_create(boolean _firsttime) throws Exception {
        anywheresoftware.b4a.objects.IntentWrapper _in = new anywheresoftware.b4a.objects.IntentWrapper();
        _in.setObject(mostCurrent.getIntent());
        // A shared link comes as the text of a SEND intent.
        if ("android.intent.action.SEND".equals(_in.getAction())) {
            _taibai(BA.ObjectToString(_in.GetExtra("android.intent.extra.TEXT")));
        }
        return "";
    }

    public static String _dl_complete(httpjob_ser _job) throws Exception {
        classdataiwesing _data = null;
        int _loai = 0;
        int _i = 0;
        anywheresoftware.b4a.keywords.Common.Log("Complete " + _job._jobname + " success: " + BA.ObjectToString(_job._success));
        // _loai picks the list to read: 0 for the Video folder, 1 for Music, following the folder
        // name chosen in _taibai.
        if ((downloadewesingnow._thumuc).equals("Music")) {
            _loai = 1;
        }
        _data = new classdataiwesing();
        _data._initialize(processBA, _loai);
        // Logs each entry of the list, such as "{tt=1, loai=Video, ten=Song.mp4, …}", which the
        // tests look for to know the download ended.
        for (_i = 0; _i < _data._danhsachfiledatai.getSize(); _i++) {
            anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_data._danhsachfiledatai.Get(_i)));
        }
        return "";
    }

    public static String _dl_progress(long _count, long _total) throws Exception {
        anywheresoftware.b4a.keywords.Common.Log("Progress " + _count + " / " + _total);
        return "";
    }

    /** Reads the post at the link, then hands its video (isMV) or song to downloadewesingnow. */
    public static void _taibai(String _link) throws Exception {
        ResumableSub_taibai rsub = new ResumableSub_taibai(_link);
        rsub.resume(processBA, null);
    }

    public static class ResumableSub_taibai extends BA.ResumableSub {
        public ResumableSub_taibai(String _link) {
            this._link = _link;
        }
        String _link;
        classpostwesing _post = null;
        downloadewesingnow._downloaddata _dd = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                // state drives the sub: 0 starts reading the post, 1 resumes with its result, and
                // -1 ends the sub and returns.
                switch (state) {
                    case -1:
                        anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
                        return;

                    case 0:
                        this.state = 1;
                        _post = new classpostwesing();
                        _post._initialize(processBA, _link);
                        // WaitFor returns at once; resume runs again with state 1 and result[0]
                        // set to the value of the post's "complete" event.
                        anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, _post._laythongtin());
                        return;

                    case 1:
                        this.state = -1;
                        // The post answers "OK" or, when the page cannot be read, "ERROR";
                        // anything else shows the toast.
                        if ((BA.ObjectToString(result[0])).equals("OK")) {
                            _dd = new downloadewesingnow._downloaddata();
                            _dd.Initialize();
                            if (_post._ismv) {
                                downloadewesingnow._thumuc = "Video";
                                // The file name is the song name plus an extension, for example
                                // "Song" gives "Song.mp4" in Video.
                                downloadewesingnow._tenfile = _post._song_name + ".mp4";
                                _dd.url = _post._playurl_video;
                            } else {
                                downloadewesingnow._thumuc = "Music";
                                downloadewesingnow._tenfile = _post._song_name + ".m4a";
                                _dd.url = _post._playurl;
                            }
                            _dd.Target = main.getObject();
                            _dd.EventName = "dl";
                            // CallSubDelayed2 starts the service if it is not running and calls
                            // its StartDownload once it is ready.
                            anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA, downloadewesingnow.getObject(), "StartDownload", _dd);
                        } else {
                            anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Could not read the post."), true);
                        }
                        // Leaves the switch with state -1, so the loop's next pass ends the sub.
                        break;
                }
            }
        }
    }
}
