// Stand-in for Play services' main-thread executor (obfuscated t3.v_2): posts each task to the main looper.
package t3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class v_2 implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
