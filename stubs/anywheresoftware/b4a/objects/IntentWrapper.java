// Stand-in for B4A's Intent wrapper (own code, not the library).
package anywheresoftware.b4a.objects;

import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    public String getAction() {
        return getObject().getAction();
    }

    public Object GetExtra(String name) {
        return getObject().getExtras().get(name);
    }
}
