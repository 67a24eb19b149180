/*
 * Downloads one share page and copies the recording's details from it into public fields.
 * _initialize stores the page URL in _url, and _laythongtin must be called after it. _laythongtin
 * starts a resumable sub that downloads _url with httpjob_ser and waits for jobdone. It then cuts
 * out the JSON assigned to window.__DATA__ and reads the top-level map and the "share" and
 * "detail" maps into the fields. The sub completes with "OK" or "ERROR", and the fields hold the
 * parsed values only after an "OK".
 */
package com.video.sing.downloader.forwesing;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.util.HashMap;

public class classpostwesing extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.video.sing.downloader.forwesing.classpostwesing");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.video.sing.downloader.forwesing.classpostwesing.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _url = "";
public boolean _ismv = false;
public String _shareid = "";
public String _link = "";
public String _nick = "";
public String _song_name = "";
public String _singer_name = "";
public String _cover = "";
public long _score = 0L;
public String _playurl = "";
public String _playurl_video = "";
public String _content = "";
public String _avatar = "";
public long _play_num = 0L;
public com.video.sing.downloader.forwesing.main _main = null;
public com.video.sing.downloader.forwesing.statemanager _statemanager = null;
public com.video.sing.downloader.forwesing.httputils _httputils = null;
public com.video.sing.downloader.forwesing.starter _starter = null;
public com.video.sing.downloader.forwesing.frmreadwesing _frmreadwesing = null;
public com.video.sing.downloader.forwesing.publiccodewesing _publiccodewesing = null;
public com.video.sing.downloader.forwesing.clipboardforwesing _clipboardforwesing = null;
public com.video.sing.downloader.forwesing.downloadewesingnow _downloadewesingnow = null;
public String  _class_globals() throws Exception{
_url = "";
_ismv = false;
_shareid = "";
_link = "";
_nick = "";
_song_name = "";
_singer_name = "";
_cover = "";
_score = 0L;
_playurl = "";
_playurl_video = "";
_content = "";
_avatar = "";
_play_num = 0L;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _urls) throws Exception{
innerInitialize(_ba);
// The URL is only stored here; nothing is fetched until _laythongtin runs.
_url = _urls;
return "";
}
// Returns the text between t1 and the next t2, or "" when not found.
public String  _laychuoigiua(String _txt,String _t1,String _t2) throws Exception{
try {
// Slices from the start of t1 to the first t2 found at or after it, then removes t1. For "a=X;
// </script>" with t1 "a=" and t2 "; </script>", that gives substring(0,3) = "a=X", then "X". A
// missing t1 or t2 yields index -1, substring throws, and the catch returns "".
return _txt.substring(_txt.indexOf(_t1),_txt.indexOf(_t2,_txt.indexOf(_t1))).replace(_t1,"");
 } 
       catch (Exception e4) {
			ba.setLastException(e4);return "";
 }
}
public Common.ResumableSubWrapper  _laythongtin() throws Exception{
// resume runs at once and continues until the first WaitFor. The wrapper is returned so a caller
// can wait for the sub's result.
ResumableSub_laythongtin rsub = new ResumableSub_laythongtin(this);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine: 0 starts the download, 7 resumes after jobdone, 1 branches on success, 3 parses,
 * 5 handles failure, and 6 leads to -1, which ends the sub.
 */
public static class ResumableSub_laythongtin extends BA.ResumableSub {
public ResumableSub_laythongtin(com.video.sing.downloader.forwesing.classpostwesing parent) {
this.parent = parent;
}
com.video.sing.downloader.forwesing.classpostwesing parent;
com.video.sing.downloader.forwesing.httpjob_ser _j = null;
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
anywheresoftware.b4a.objects.collections.Map _share = null;
anywheresoftware.b4a.objects.collections.Map _detail = null;
String _kg_nick = "";
String _file_mid = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{


    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_j = new com.video.sing.downloader.forwesing.httpjob_ser();
_j._initialize(ba,"",parent);
_j._download(parent._url);
// Suspends until the jobdone event from _j arrives; state 7 is set first so the next resume
// continues after the download.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 7;
return;
case 7:
this.state = 1;
// The finished job arrives as the first event argument.
_j = (com.video.sing.downloader.forwesing.httpjob_ser) result[0];
;
if (true) break;

case 1:
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
// the page embeds its data as JSON assigned to window.__DATA__
_parser.Initialize(parent._laychuoigiua(_j._getstring(),"window.__DATA__ = ","; </script>"));
_root = _parser.NextObject();
parent._ismv = BA.ObjectToBoolean(_root.Get((Object)("isMV")));
parent._shareid = BA.ObjectToString(_root.Get((Object)("shareid")));
_share = new anywheresoftware.b4a.objects.collections.Map();
// Nested JSON objects come back as raw maps and are wrapped with setObject so they can be read
// with Get.
_share.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_root.Get((Object)("share"))));
parent._link = BA.ObjectToString(_share.Get((Object)("link")));
_detail = new anywheresoftware.b4a.objects.collections.Map();
_detail.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_root.Get((Object)("detail"))));
_kg_nick = BA.ObjectToString(_detail.Get((Object)("kg_nick")));
parent._song_name = BA.ObjectToString(_detail.Get((Object)("song_name")));
parent._singer_name = BA.ObjectToString(_detail.Get((Object)("singer_name")));
parent._cover = BA.ObjectToString(_detail.Get((Object)("cover")));
parent._score = BA.ObjectToLongNumber(_detail.Get((Object)("score")));
_file_mid = BA.ObjectToString(_detail.Get((Object)("file_mid")));
parent._playurl = BA.ObjectToString(_detail.Get((Object)("playurl")));
parent._playurl_video = BA.ObjectToString(_detail.Get((Object)("playurl_video")));
parent._nick = BA.ObjectToString(_detail.Get((Object)("nick")));
// Removes the em tags and decodes only &apos; and &quot;; any other entities stay as they are.
parent._nick = parent._nick.replace("[em]","").replace("[/em]","").replace("&apos;","'").replace("&quot;","\"");
parent._content = BA.ObjectToString(_detail.Get((Object)("content")));
parent._avatar = BA.ObjectToString(_detail.Get((Object)("avatar")));
parent._play_num = BA.ObjectToLongNumber(_detail.Get((Object)("play_num")));
// The job is released before the result is returned in both branches.
_j._release();
if (true) {
// Completes the wait with "OK"; the break after it is never reached.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,"OK");return;};
 if (true) break;

case 5:
this.state = 6;
if (true) {
_j._release();
// On a failed download the job is released and the wait completes with "ERROR", leaving the fields
// at their previous values.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,"ERROR");return;};
 if (true) break;

case 6:
this.state = -1;
;
if (true) break;


            }
        }
    }
}
public void  _jobdone(com.video.sing.downloader.forwesing.httpjob_ser _j) throws Exception{
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
// No sub is dispatched here; the sender is stored and SubNotFound is always returned.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
