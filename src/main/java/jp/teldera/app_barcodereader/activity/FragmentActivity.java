/*
 * Extends setContentView so any layout with a view whose id is root adjusts itself to system
 * window insets for edge-to-edge display. The inset listener resizes the optional edgeHeader and
 * edgeHeader2 views to the top system-bar height. It also sets the root's margins from the
 * navigation bar insets.
 */
package jp.teldera.app_barcodereader.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.teldera.app_barcodereader.R;

/**
 * フラグメントを持つActivity
 */
public class FragmentActivity extends AppCompatActivity {


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            // システムUIの安全領域を設定する。（edge-to-edgeに対応）
            ViewGroup rootView = findViewById(R.id.root);
            // Layouts without a root view get no inset handling at all.
            if (rootView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                    try {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        Insets naviBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                        // edgeHeaderビューの高さを変更します。
                        View edgeHeader = findViewById(R.id.edgeHeader);
                        if (edgeHeader != null) {
                            ViewGroup.LayoutParams h = edgeHeader.getLayoutParams();
                            // The height equals the top system-bar inset; for example, a 63 px
                            // status bar makes each header 63 px tall.
                            h.height = systemBars.top;
                            edgeHeader.setLayoutParams(h);
                        }
                        View edgeHeader2 = findViewById(R.id.edgeHeader2);
                        if (edgeHeader2 != null) {
                            ViewGroup.LayoutParams h = edgeHeader2.getLayoutParams();
                            h.height = systemBars.top;
                            edgeHeader2.setLayoutParams(h);
                        }

                        // システムバーと重ならないように
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        params.topMargin = naviBars.top;
                        params.leftMargin = naviBars.left;
                        params.rightMargin = naviBars.right;
                        params.bottomMargin = naviBars.bottom;
                        v.setLayoutParams(params);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // CONSUMED is returned even after an error, so the insets are not passed on to
                    // child views.
                    return WindowInsetsCompat.CONSUMED;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
