package cc.etouch.music.free.Chicago;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import cc.etouch.music.comon.MyPerference;

/**
 * Shows the download folder kept by MyPerference and saves the edited folder when the screen is
 * left.
 */
public class SettingsActivity extends Activity {

	private EditText E_filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		E_filePath = (EditText) findViewById(R.id.settings_filePath_EditText);
		E_filePath.setText(MyPerference.getInstance(this).getFilePath());
	}

	@Override
	protected void onPause() {
		MyPerference.getInstance(this).setFilePath(E_filePath.getText().toString());
		super.onPause();
	}
}
