/*
 * Shows toasts and sets TextView text from any thread by posting to a handler bound to the main
 * looper. postToast sends code 2 with the string and postText sends code 1 with a view and text
 * pair. handleMessage routes them to showToast or updateText on the main thread. showToast calls
 * Toast directly, so a direct call needs a thread that has a looper.
 */
package com.fenvara.simulator.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvara.simulator.SimulatorApplication;

public class ToastHandler {

	/**
	 * 显示Toast默认样式，内容来自String
	 * @param text
	 */
	public static void showToast(String text) {
		Toast.makeText(SimulatorApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	private static Handler handler = new Handler(Looper
            .getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	updateText((Pair<TextView, String>)msg.obj);
                    break;
                case 2:
                	showToast((String)msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };


    public static void postToast(String text){
        final Message message = new Message();
        message.what = 2;
        message.obj = text;
        handler.sendMessage(message);
    }

    public static void postText(TextView tv, String text){
        final Message message = new Message();
        message.what = 1;
        message.obj = new Pair<TextView, String>(tv, text);
        handler.sendMessage(message);
    }

	private static void updateText(Pair<TextView, String> args) {
		if (args != null) {
			TextView tv = args.first;
			// A null view shows a "tv is null" toast instead of throwing, and a null pair is
			// ignored.
			if (tv == null) {
				Toast.makeText(SimulatorApplication.getInstance(), "tv is null", Toast.LENGTH_SHORT).show();
			} else {
				tv.setText(args.second);
			}
		}
	}

}
