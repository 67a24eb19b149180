/*
 * Builds a numbered list of the files in one media folder, newest first, and holds it in
 * _danhsachfiledatai. _initialize runs innerInitialize, which resets the globals through
 * class_globals. It then initializes the list and fills it through _travedanhsachdatai. That
 * method maps the type code to a folder name and asks publiccodewesing for that folder's path. It
 * gets the files sorted by _listfilesbydate and keeps those with a three-character extension,
 * storing one map per kept file. Small helpers split a path into name, base and extension, and
 * rename a file through a shell command.
 */
package com.video.sing.downloader.forwesing;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class classdataiwesing extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded once for the class and shared by every instance.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // Only the first call builds the BA; later calls reuse it but still rerun class_globals
        // below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.video.sing.downloader.forwesing.classdataiwesing");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode _class_globals is called by reflection, otherwise it is raised as an
        // event; either way the fields are reset.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.video.sing.downloader.forwesing.classdataiwesing.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.collections.List _danhsachfiledatai = null;
public com.video.sing.downloader.forwesing.main _main = null;
public com.video.sing.downloader.forwesing.statemanager _statemanager = null;
public com.video.sing.downloader.forwesing.httputils _httputils = null;
public com.video.sing.downloader.forwesing.starter _starter = null;
public com.video.sing.downloader.forwesing.frmreadwesing _frmreadwesing = null;
public com.video.sing.downloader.forwesing.publiccodewesing _publiccodewesing = null;
public com.video.sing.downloader.forwesing.clipboardforwesing _clipboardforwesing = null;
public com.video.sing.downloader.forwesing.downloadewesingnow _downloadewesingnow = null;
public String  _class_globals() throws Exception{
// The list is only created here; _initialize must call Initialize on it before anything is added.
_danhsachfiledatai = new anywheresoftware.b4a.objects.collections.List();
return "";
}
public String  _getbasename(String _s) throws Exception{
String _filename = "";
_filename = _getfilename(_s);
// Takes the name after the last slash, then cuts at its last dot, so "/x/clip.v2.mp4" gives
// "clip.v2"; a name with no dot makes lastIndexOf return -1 and substring throws.
return _filename.substring(0,_filename.lastIndexOf("."));
}
public String  _getfileext(String _s) throws Exception{
// With no dot, lastIndexOf gives -1, so the index becomes 0 and the whole string is returned;
// "a.b.mp3" gives "mp3".
return _s.substring(_s.lastIndexOf(".")+1);
}
public String  _getfilename(String _s) throws Exception{
// With no slash the whole string comes back unchanged.
return _s.substring(_s.lastIndexOf("/")+1);
}
public String  _initialize(anywheresoftware.b4a.BA _ba,int _loai) throws Exception{
innerInitialize(_ba);
// Must come before the fill, which clears and adds to this list.
_danhsachfiledatai.Initialize();
_travedanhsachdatai(_loai);
return "";
}
// Lists the files of a folder, newest first.
public anywheresoftware.b4a.objects.collections.List  _listfilesbydate(String _dir) throws Exception{
anywheresoftware.b4a.objects.collections.List _files = null;
anywheresoftware.b4a.objects.collections.List _names = null;
int _i = 0;
com.video.sing.downloader.forwesing.classdataiwesing._fileandtime _f = null;
anywheresoftware.b4a.keywords.Common.Log("bat dau");
_files = new anywheresoftware.b4a.objects.collections.List();
// ListFiles gives bare names, so LastModified below needs the folder and the name together.
_names = anywheresoftware.b4a.keywords.Common.File.ListFiles(_dir);
_files.Initialize();
{
final int step66 = 1;
final int limit66 = _names.getSize()-1;
_i = 0;
// Generated loop with step 1 from 0 to size-1; an empty folder runs no iterations.
for (;(step66 > 0 && _i <= limit66) || (step66 < 0 && _i >= limit66) ;_i += step66 ) {
_f = new com.video.sing.downloader.forwesing.classdataiwesing._fileandtime();
_f.Name /*String*/  = BA.ObjectToString(_names.Get(_i));
_f.Time /*long*/  = anywheresoftware.b4a.keywords.Common.File.LastModified(_dir,_f.Name /*String*/ );
_files.Add((Object)(_f));
 }
}
;
// Sorts on the field named "Time" of _fileandtime, so that field name must not change; False gives
// descending order.
_files.SortType("Time",anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.Log("bat dau2");
return _files;
}
// Renames a file through the shell "mv" command.
public boolean  _renamefile(String _oldname,String _newname) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _out = null;
anywheresoftware.b4a.keywords.StringBuilderWrapper _err = null;
anywheresoftware.b4a.phone.Phone _phone = null;
String _cmd = "";
_out = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_err = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_out.Initialize();
_err.Initialize();
_phone = new anywheresoftware.b4a.phone.Phone();
_cmd = "mv";
// Shell returns the command's exit code, and only 0 counts as success; the captured output and
// error text are not examined.
if (_phone.Shell(_cmd,new String[] {_oldname,_newname},_out.getObject(),_err.getObject())==0) { 
return anywheresoftware.b4a.keywords.Common.True;
 }else {
return anywheresoftware.b4a.keywords.Common.False;
 }
}
public String  _travedanhsachdatai(int _loai) throws Exception{
anywheresoftware.b4a.objects.collections.List _files = null;
int _k = 0;
String _loaidatai = "";
int _i = 0;
String _ext = "";
com.video.sing.downloader.forwesing.classdataiwesing._fileandtime _fl = null;
String _fn = "";
anywheresoftware.b4a.objects.collections.Map _mresult = null;
int step51;
int limit51;
// The dialog stays up for the whole scan and is hidden after the loop.
anywheresoftware.b4a.keywords.Common.ProgressDialogShow(getActivityBA(),BA.ObjectToCharSequence("Loading...."));
_danhsachfiledatai.Clear();
// The running number starts at 1 and grows only for kept files, so the "tt" values have no gaps.
_k = 1;
// Codes 0, 1 and 2 pick the folder name; any other code leaves _loaidatai unchanged.
if (_loai==0) { 
_loaidatai = "Video";};
if (_loai==1) { 
_loaidatai = "Music";};
if (_loai==2) { 
_loaidatai = "Cover";};
_files = _listfilesbydate(_publiccodewesing._duongdanmacdinh(getActivityBA(),_loaidatai));
step51 = 1;
limit51 = _files.getSize()-1;
_i = 0;
for (;(step51 > 0 && _i <= limit51) || (step51 < 0 && _i >= limit51) ;_i = _i + step51) {
// Each file has its own try, so a failing entry is recorded with setLastException and the rest are
// still listed.
try {
_fl = (com.video.sing.downloader.forwesing.classdataiwesing._fileandtime)(_files.Get(_i));
_fn = _fl.Name /*String*/ ;
_ext = _getfileext(_fn);
// only files with a three-letter extension are listed
if (_ext.toLowerCase().length()==3) { 
// For "song.mp3" the extension "mp3" has length 3 and the file is kept, while "clip.webm" gives
// "webm" and is skipped.
_mresult = new anywheresoftware.b4a.objects.collections.Map();
_mresult.Initialize();
// Each entry stores the number, the folder type, the file name and the modified time under "tt",
// "loai", "ten" and "ngaygio".
_mresult.Put((Object)("tt"),(Object)(_k));
_mresult.Put((Object)("loai"),(Object)(_loaidatai));
_mresult.Put((Object)("ten"),(Object)(_fn));
_mresult.Put((Object)("ngaygio"),(Object)(_fl.Time /*long*/ ));
_danhsachfiledatai.Add((Object)(_mresult.getObject()));
_k = _k+1;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 }
;
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
return "";
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched here; the sender is stored and SubNotFound is always returned.
return BA.SubDelegator.SubNotFound;
}
/**
 * Pairs a file name with its last-modified time so the list can be sorted by the Time field.
 */
public static class _fileandtime{
public boolean IsInitialized;
public String Name;
public long Time;
public void Initialize() {
IsInitialized = true;
Name = "";
Time = 0L;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
