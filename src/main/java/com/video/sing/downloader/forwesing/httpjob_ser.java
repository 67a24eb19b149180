/*
 * Represents one HTTP request that is carried out by httputils' SubmitJob sub, with the response
 * body read back from a temp file named by _taskid in httputils._tempfolder. A caller runs
 * _initialize first to set the BA, job name and event target, then one request builder, which sets
 * up _req and queues SubmitJob. When _complete receives the task id it queues JobDone on the
 * target, after which _getstring, _getbitmap or _getinputstream read the body and _release deletes
 * the file.
 */
package com.video.sing.downloader.forwesing;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class httpjob_ser extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    /**
     * The sub table is shared by every instance; it is loaded from the first instance and reused
     * after that.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;

    /**
     * Builds this instance's BA only once, then runs _class_globals, directly in shell mode and as
     * an event otherwise. That resets every field, so _initialize must come before any field such
     * as _tag is set.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.video.sing.downloader.forwesing.httpjob_ser");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", httpjob_ser.class).invoke(this, new Object[] {null});
        } else {
            ba.raiseEvent2(null, true, "class_globals", false);

        }
    }

    public anywheresoftware.b4a.keywords.Common __c = null;
    public String _jobname = "";
    public boolean _success = false;
    public String _username = "";
    public String _password = "";
    public String _errormessage = "";
    public Object _target = null;
    public String _taskid = "";
    public anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest _req = null;
    /**
     * Holds caller-owned data for the job; downloadewesingnow stores its _jobtag here.
     */
    public Object _tag = null;
    public com.video.sing.downloader.forwesing.main _main = null;
    public com.video.sing.downloader.forwesing.statemanager _statemanager = null;
    public com.video.sing.downloader.forwesing.httputils _httputils = null;
    public com.video.sing.downloader.forwesing.starter _starter = null;
    public com.video.sing.downloader.forwesing.frmreadwesing _frmreadwesing = null;
    public com.video.sing.downloader.forwesing.publiccodewesing _publiccodewesing = null;
    public com.video.sing.downloader.forwesing.clipboardforwesing _clipboardforwesing = null;
    public com.video.sing.downloader.forwesing.downloadewesingnow _downloadewesingnow = null;
    /**
     * Stores the task id as a string because it names the temp file, then queues JobDone on the
     * target with this job.
     */
    public String _complete(int _taskid) throws Exception {
this._taskid = BA.NumberToString(_taskid);
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,this._target,"JobDone",this);
return "";
    }
    /**
     * A new OkHttpRequest is created on each reset, so every initialized job builds its own
     * request.
     */
    public String  _class_globals() throws Exception{
_jobname = "";
_success = false;
_username = "";
_password = "";
_errormessage = "";
_target = new Object();
_taskid = "";
_req = new anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest();
_tag = new Object();
return "";
    }
    public String _download(String _link) throws Exception{
_req.InitializeGet(_link);
// SubmitJob is queued, not called at once; httputils runs the request later.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,_httputils.getObject(),"SubmitJob",this);
return "";
    }
    public String _download2(String _link,String[] _parameters) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.StringUtils _su = null;
int _i = 0;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_sb.Append(_link);
// The "?" is added only when parameters are given; link "base" with {"a","1","b","2"} gives
// "base?a=1&b=2".
if (_parameters.length>0) { 
_sb.Append("?");};
_su = new anywheresoftware.b4a.objects.StringUtils();
// parameters come as name/value pairs
{
// Stepping by 2 reads name/value pairs, so the array must have even length; with an odd length,
// _parameters[_i+1] runs past the end.
final int step12 = 2;
final int limit12 = _parameters.length-1;
_i = 0;
for (;_i <= limit12 ;_i = _i + step12 ) {
if (_i>0) { 
_sb.Append("&");};
_sb.Append(_su.EncodeUrl(_parameters[_i],"UTF8")).Append("=");
_sb.Append(_su.EncodeUrl(_parameters[_i+1],"UTF8"));
 }
};
_req.InitializeGet(_sb.ToString());
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,_httputils.getObject(),"SubmitJob",this);
return "";
    }
    public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _getbitmap() throws Exception{
// Reads the temp file named by _taskid, which exists only after _complete and before _release.
return anywheresoftware.b4a.keywords.Common.LoadBitmap(_httputils._tempfolder /*String*/ ,_taskid);
    }
    public anywheresoftware.b4a.objects.streams.File.InputStreamWrapper  _getinputstream() throws Exception{
return anywheresoftware.b4a.keywords.Common.File.OpenInput(_httputils._tempfolder /*String*/ ,_taskid);
    }
    public anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest  _getrequest() throws Exception{
return _req;
    }
    public String _getstring() throws Exception{
return _getstring2("UTF8");
    }
    public String _getstring2(String _encoding) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _tr = null;
String _res = "";
_tr = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
// The temp file is decoded with the given encoding, read in full and closed before the text is
// returned.
_tr.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenInput(_httputils._tempfolder /*String*/ ,_taskid).getObject(),_encoding);
_res = _tr.ReadAll();
_tr.Close();
return _res;
    }
    public String _initialize(BA _ba,String _name,Object _eventtarget) throws Exception{
innerInitialize(_ba);
_jobname = _name;
_target = _eventtarget;
return "";
    }
    public String _postbytes(String _link,byte[] _data) throws Exception{
_req.InitializePost2(_link,_data);
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,_httputils.getObject(),"SubmitJob",this);
return "";
    }
    public String _postfile(String _link,String _dir,String _filename) throws Exception{
int _size = 0;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
// Files in the assets folder are refused with a log message, and no request is submitted.
if ((_dir).equals(anywheresoftware.b4a.keywords.Common.File.getDirAssets())) { 
anywheresoftware.b4a.keywords.Common.Log("Cannot send files from the assets folder.");
 }else {
// The file size is cast to int, and that value is used both as the buffer size and as the posted
// length.
_size = (int) (anywheresoftware.b4a.keywords.Common.File.Size(_dir,_filename));
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(_dir,_filename);
// small files are read into memory, larger ones are streamed
if (_size<1000000) { 
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out.InitializeToBytesArray(_size);
anywheresoftware.b4a.keywords.Common.File.Copy2(_in.getObject(),_out.getObject());
_postbytes(_link,_out.ToBytesArray());
 }else {
// Larger files are posted as a stream with their length and submitted the same way as the other
// builders.
_req.InitializePost(_link,_in.getObject(),_size);
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,_httputils.getObject(),"SubmitJob",this);
 };
 };
return "";
    }
    public String _postjson(String _link,String _jsontext) throws Exception{
_req.InitializePost2(_link,_jsontext.getBytes("UTF8"));
// The content type is set after InitializePost2, so it applies to the JSON body.
_req.SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,_httputils.getObject(),"SubmitJob",this);
return "";
    }
    public String _poststring(String _link,String _value) throws Exception{
_postbytes(_link,_value.getBytes("UTF8"));
return "";
    }
    public String _release() throws Exception{
anywheresoftware.b4a.keywords.Common.File.Delete(_httputils._tempfolder /*String*/ ,_taskid);
return "";
    }

    @Override
    public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
        // Stores the sender and reports every sub as not found.
        BA.senderHolder.set(_sender);
        return BA.SubDelegator.SubNotFound;
    }
}
