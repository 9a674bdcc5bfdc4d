package rich.transparentphoto.app.SplashExit.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import helpers.AppState;
import rich.transparentphoto.app.R;

/**
 * Shows the JPEG that EditingActivity saved (extra "path") and shares it through a chooser.
 */
public class ShareActivity extends AppCompatActivity {
    Toolbar toolbar;
    private ImageView imageView;
    private Button shareButton;
    private String path;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_share);
        this.imageView = (ImageView) findViewById(R.id.iv_share);
        this.shareButton = (Button) findViewById(R.id.btn_share);
    }

    private void setupContent() {
        this.path = getIntent().getStringExtra("path");
        this.imageView.setImageBitmap(BitmapFactory.decodeFile(this.path));
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        AppState.styleToolbar(this, toolbar);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        AppState.setupScreen(this);
    }

    /**
     * Sends the file as image/jpeg through a chooser, its content uri made by the manifest's
     * FileProvider, with read permission granted to the receiver.
     */
    private void share() {
        Uri uri = FileProvider.getUriForFile(this, "rich.transparentphoto.app.fileprovider", new File(this.path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, "Share"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        setupContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
