/*
 * Shows the image held in AppState.editBitmap and hosts an EffectFragment, found or added under
 * the tag "MY_FRAGMENT", that processes it. Each result comes back through a listener into
 * editedBitmap and the preview. The Done menu item runs SaveImageTask, which writes the latest
 * bitmap as a JPEG into AppState.saveFolder and then opens ShareActivity with the file path. Back
 * and the home arrow both go to BackgroundActivity with the current image Uri. State passes
 * between screens through AppState statics and the static savedPath.
 */
package rich.transparentphoto.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import helpers.AppState;
import rich.transparentphoto.app.SplashExit.activities.ShareActivity;

public class EditingActivity extends AppCompatActivity {
    private String fileName;
    private EffectFragment effectFragment;
    private ImageView imageView;
    private Bitmap editedBitmap;
    String imagePath;
    Toolbar toolbar;
    /**
     * Static, so the path of the most recent save can still be read after this activity has
     * finished.
     */
    public static String savedPath;
    private int pendingAction;

    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog style depends on the API level: one style from Lollipop onward and
            // another on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.progressDialog = new ProgressDialog(EditingActivity.this, R.style.AppAlertDialog);
            } else {
                this.progressDialog = new ProgressDialog(EditingActivity.this, R.style.AppDialog);
            }
            this.progressDialog.setMessage(AppState.styledText(EditingActivity.this, "Saving image"));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            // The spinner cannot be dismissed by the user. It stays up until onPostExecute closes
            // it after the write.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap;
            // If the fragment has not delivered a result yet, the task saves the unedited shared
            // bitmap instead.
            if (EditingActivity.this.editedBitmap == null) {
                bitmap = AppState.editBitmap;
            } else {
                bitmap = EditingActivity.this.editedBitmap;
            }
            // Writing the chosen bitmap back makes the saved image the shared one for the screens
            // that follow.
            AppState.editBitmap = bitmap;
            File folder = new File(AppState.saveFolder);
            folder.mkdirs();
            // The name has one-second resolution, so two saves within the same second get the same
            // name, and FileOutputStream overwrites the first file.
            EditingActivity.this.fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
            File originalFile = new File(folder, EditingActivity.this.fileName);
            originalFile.renameTo(originalFile);
            // Both fields hold the same string, built from saveFolder plus the file name rather
            // than from the absolute path.
            EditingActivity.this.imagePath = AppState.saveFolder + "/" + EditingActivity.this.fileName;
            EditingActivity.savedPath = AppState.saveFolder + "/" + EditingActivity.this.fileName;
            // Try-with-resources closes the stream even when compress or flush throws. The
            // exception is only printed, and onPostExecute still runs with imagePath already set.
            try (OutputStream fileOutputStream = new FileOutputStream(originalFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                // Recorded after the write, so a failed one leaves no path in savedImages.
                AppState.savedImages.add(originalFile.getAbsolutePath());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any exception from dismiss is printed and then ignored, so the move to ShareActivity
            // still happens.
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent showShareActivity = new Intent(EditingActivity.this, ShareActivity.class);
            // Passes the saved path and a flag under the keys "path" and "fromAddBackground".
            showShareActivity.putExtra("path", EditingActivity.this.imagePath);
            showShareActivity.putExtra("fromAddBackground", true);
            EditingActivity.this.startActivity(showShareActivity);
            // Finishing removes this editor from the back stack, so leaving ShareActivity does not
            // return here.
            EditingActivity.this.finish();
        }
    }

    private void initViews() {
        this.imageView = (ImageView) findViewById(R.id.ivEffect);
        toolbar = (Toolbar) findViewById(R.id.toolbar_ediiting);
    }

    private void setupContent() {
        // The incoming Uri replaces the shared one, and onBackPressed forwards it to
        // BackgroundActivity.
        AppState.imageUri = getIntent().getData();
        this.imageView.setImageBitmap(AppState.editBitmap);
        // Must come after initViews: the listener set inside writes to imageView. It also leaves
        // effectFragment non-null, which the next call needs.
        setupEffectFragment();
        this.effectFragment.applyEffect(0);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        AppState.styleToolbar(this, toolbar);
        AppState.setupScreen(this);
    }

    @Override
    public void onBackPressed() {
        // Back always opens BackgroundActivity and finishes, rather than returning to whatever
        // activity launched this one.
        Intent intent = new Intent(this, BackgroundActivity.class);
        intent.setData(AppState.imageUri);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        initViews();
        setupContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.effect_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed finishes the activity, and control still falls through to the checks
            // below and to super.
            onBackPressed();
        }
        if (item.getItemId() == R.id.menu_done) {
            this.pendingAction = 101;
            // Each tap on Done starts a new task, which saves under a fresh timestamped name.
            new SaveImageTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The null check on the field means repeat calls do nothing. If the FragmentManager already
     * holds a fragment under "MY_FRAGMENT", it is reused and given the current bitmap again.
     * Otherwise a new fragment is created with the intent extras as arguments and added to the
     * container.
     */
    void setupEffectFragment() {
        if (this.effectFragment == null) {
            this.effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (this.effectFragment == null) {
                this.effectFragment = new EffectFragment();
                this.effectFragment.setApplyToLastResult(false);
                this.effectFragment.setBitmap(AppState.editBitmap);
                this.effectFragment.setArguments(getIntent().getExtras());
                // commit() is asynchronous, so the fragment is attached later on the main thread,
                // not before this method returns.
                getSupportFragmentManager().beginTransaction().add(R.id.square_effect_fragment_container, this.effectFragment, "MY_FRAGMENT").commit();
            } else {
                this.effectFragment.setBitmap(AppState.editBitmap);
                this.effectFragment.setApplyToLastResult(false);
                this.effectFragment.applyEffect(0);
            }
            // Set in both branches. Each result replaces editedBitmap, and that is what
            // doInBackground writes.
            this.effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    EditingActivity.this.editedBitmap = bitmap;
                    EditingActivity.this.imageView.setImageBitmap(EditingActivity.this.editedBitmap);
                    EditingActivity.this.imageView.postInvalidate();
                }
            });
        }
    }
}
