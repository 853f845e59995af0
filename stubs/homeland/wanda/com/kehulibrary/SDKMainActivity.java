// Stand-in for the kehulibrary elderly-care SDK screen: a plain screen showing the extras it was given.
package homeland.wanda.com.kehulibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SDKMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("idCard: " + getIntent().getStringExtra("idCard")
                + "\ncookie: " + getIntent().getStringExtra("cookie"));
        setContentView(textView);
    }
}
