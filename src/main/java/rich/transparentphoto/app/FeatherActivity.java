/*
 * Lets the user soften the edges of the cut-out image in AppState.editBitmap and preview it over a
 * chosen background. onCreate starts an interstitial ad load, finds the views, decodes the overlay
 * image from AppState.imageUri and installs the listeners. Releasing the SeekBar builds a
 * feathered copy with applyFeather, which uses the slider value as the blur radius, and shows it
 * as currentBitmap. The background button steps through five background drawables. Done and
 * add-background copy currentBitmap into AppState.editBitmap and move on to BackgroundActivity,
 * while back returns to EraserActivity.
 */
package rich.transparentphoto.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import helpers.AppState;
import helpers.FontStyles;

public class FeatherActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences preferences;
    RelativeLayout mainContainer;
    RelativeLayout optionLayout;
    TextView addBgText;
    TextView saveJpgText;
    TextView savePngText;
    TextView bgColorText;
    TextView smoothText;
    private ImageView addBgButton;
    private ImageView transparentButton;
    private ImageView saveJpgButton;
    private ImageView savePngButton;
    private Bitmap overlayBitmap;
    private ImageView mainImage;
    private RelativeLayout mainLayout;
    private SeekBar seekBar;
    LinearLayout logoLayout;
    /**
     * The bitmap on screen, which openBackgroundPicker passes on. It is either editBitmap itself
     * or a feathered copy of it.
     */
    Bitmap currentBitmap = null;
    /**
     * Position 1 to 5 in the background cycle. It starts at 1 to match the initial bgResId.
     */
    int bgIndex = 1;
    int bgResId = R.drawable.tbg1;
    private boolean active = true;
    private int displayWidth;
    private boolean smoothMode = false;
    private Bitmap cachedBitmap = null;
    private boolean changed = false;
    private int previewHeight;
    /**
     * Static copy of the display width, written in setupImage.
     */
    public static int screenWidth;
    MenuItem doneItem;
    private boolean addBgChosen;
    private boolean savePngChosen;
    private boolean saveJpgChosen;
    /**
     * The last chosen action: 101 for add background, 102 for PNG, 103 for JPEG.
     */
    private int saveType;
    private ImageView backgroundImage;
    Toolbar toolbar;
    private InterstitialAd interstitialAd;
    private ProgressDialog adDialog;

    private void initViews() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.backgroundImage = (ImageView) findViewById(R.id.tbg_img);
        this.mainImage = (ImageView) findViewById(R.id.main_img);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar_feather);
        bgColorText = (TextView) findViewById(R.id.txt_bgColor);
        smoothText = (TextView) findViewById(R.id.txtsmooth);
        transparentButton = (ImageView) findViewById(R.id.imgbgtransparent);
        addBgText = (TextView) findViewById(R.id.tvaddBG);
        savePngText = (TextView) findViewById(R.id.tvsavePng);
        saveJpgText = (TextView) findViewById(R.id.tvsaveJpg);
        saveJpgButton = (ImageView) findViewById(R.id.imgsaveJpg);
        addBgButton = (ImageView) findViewById(R.id.imgaddBG);
        savePngButton = (ImageView) findViewById(R.id.imgsavePng);
        this.mainContainer = (RelativeLayout) findViewById(R.id.rlmain);
        this.optionLayout = (RelativeLayout) findViewById(R.id.rloption);
    }

    private void setupImage() {
        try {
            // The overlay is decoded at the width of editBitmap, and applyFeather later rescales
            // it to that size exactly. If decoding throws, the exception is printed and
            // currentBitmap stays at its initial null.
            this.overlayBitmap = BitmapUtils.decodeUri(AppState.imageUri, this, AppState.editBitmap.getWidth());
            this.currentBitmap = AppState.editBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        this.displayWidth = displayMetrics.widthPixels;
        // The preview area is the display height minus 105 dp. The background is decoded at this
        // height and at the full display width.
        this.previewHeight = height - BitmapUtils.dpToPx(this, 105);
        screenWidth = this.displayWidth;
        // post queues the work on the main thread after the current message, so the bitmaps are
        // set once the layout is attached.
        this.mainLayout.post(new Runnable() {
            @Override
            public void run() {
                FeatherActivity.this.backgroundImage.setImageBitmap(BitmapUtils.decodeResource(FeatherActivity.this, FeatherActivity.this.bgResId, FeatherActivity.this.displayWidth, FeatherActivity.this.previewHeight));
                FeatherActivity.this.mainImage.setImageBitmap(FeatherActivity.this.currentBitmap);
            }
        });
        // Starting at 0 matches currentBitmap being the unfeathered editBitmap.
        this.seekBar.setProgress(0);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setupTypeface();
        // decodeUri above has already used the previous AppState.imageUri. This line only changes
        // the Uri that later screens receive.
        AppState.imageUri = getIntent().getData();
        AppState.setupScreen(this);
    }

    private void setupTypeface() {
        bgColorText.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        smoothText.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        addBgText.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        saveJpgText.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        savePngText.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        AppState.styleToolbar(this, toolbar);
    }

    private void setupListeners() {
        this.transparentButton.setOnClickListener(this);
        this.mainImage.setOnTouchListener(new TouchListener().setEnabled(true));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 means no feathering, and BlurMaskFilter needs a positive radius, so
                // the original bitmap is restored directly.
                if (seekBar.getProgress() == 0) {
                    FeatherActivity.this.currentBitmap = AppState.editBitmap;
                    FeatherActivity.this.mainImage.setImageBitmap(AppState.editBitmap);
                    return;
                }
                // Each pass starts from AppState.editBitmap, not currentBitmap, so moving the
                // slider never compounds the blur.
                FeatherActivity.this.currentBitmap = FeatherActivity.this.applyFeather(AppState.editBitmap, seekBar.getProgress());
                FeatherActivity.this.mainImage.setImageBitmap(FeatherActivity.this.currentBitmap);
            }

            // Work is done only when the finger lifts, so dragging does not redraw at every step.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        this.saveJpgButton.setOnClickListener(this);
        this.savePngButton.setOnClickListener(this);
        this.addBgButton.setOnClickListener(this);
    }

    private void openBackgroundPicker() {
        this.addBgChosen = true;
        this.saveJpgChosen = true;
        this.savePngChosen = true;
        this.saveJpgButton.setSelected(false);
        this.savePngButton.setSelected(false);
        this.addBgButton.setSelected(true);
        Intent intent = new Intent(this, BackgroundActivity.class);
        intent.setData(AppState.imageUri);
        // Hands the feathered result to the next screen through the shared field. finish then
        // drops this screen from the stack.
        AppState.editBitmap = this.currentBitmap;
        startActivity(intent);
        finish();
    }

    /**
     * Steps bgIndex through 1→2→3→4→5→1, setting the button icon and background drawable for the
     * new position. For example, index 5 goes back to 1 and restores tbg1, the initial background.
     * Any other index returns with nothing changed.
     */
    private void cycleBackground() {
        int background_res;
        if (this.bgIndex == 1) {
            this.bgIndex = 2;
            this.transparentButton.setImageResource(R.drawable.icon_bg_black);
            background_res = R.drawable.tbg3;

        } else if (this.bgIndex == 2) {
            this.bgIndex = 3;
            this.transparentButton.setImageResource(R.drawable.icon_bg_green);
            background_res = R.drawable.tbg;

        } else if (this.bgIndex == 3) {
            this.bgIndex = 4;
            this.transparentButton.setImageResource(R.drawable.icon_gray_bg);
            background_res = R.drawable.tbg5;

        } else if (this.bgIndex == 4) {
            this.bgIndex = 5;
            this.transparentButton.setImageResource(R.drawable.icon_bg_white);
            background_res = R.drawable.tbg4;

        } else if (this.bgIndex == 5) {
            this.bgIndex = 1;
            this.transparentButton.setImageResource(R.drawable.icon_bg_transparent);
            background_res = R.drawable.tbg1;

        } else {
            return;
        }
        this.bgResId = background_res;
        // The background is redrawn at preview size, and the current image is set again on top of
        // it.
        this.backgroundImage.setImageBitmap(BitmapUtils.decodeResource(this, this.bgResId, this.displayWidth, this.previewHeight));
        this.mainImage.setImageBitmap(this.currentBitmap);
    }

    /**
     * Shows a "Loading Ads.." dialog and closes it in one of three ways: after 5 seconds
     * regardless, as soon as an ad loads, or 2 seconds after an error. Several of these paths can
     * call dismiss on the same dialog.
     */
    private void loadAds() {
        this.adDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        this.adDialog.setMessage("Loading Ads..");
        this.adDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FeatherActivity.this.adDialog.dismiss();
            }
        }, 5000);
        this.interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FeatherActivity.this.adDialog.dismiss();
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only if it is really loaded. The dialog is closed first so it
                // does not sit over the ad.
                if (FeatherActivity.this.interstitialAd != null && FeatherActivity.this.interstitialAd.isAdLoaded()) {
                    FeatherActivity.this.adDialog.dismiss();
                    FeatherActivity.this.interstitialAd.show();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Builds a feathered copy the same size as the original. blurMask turns the original's alpha
     * into a blurred, inset mask. The mask is drawn first, then the overlay with SRC_IN, which
     * keeps overlay pixels only where the mask has alpha, scaled by it. For example, with radius
     * 10 on a 500×400 image, the mask shrinks to 480×380 at offset 10, so the soft edge falls
     * inside the subject.
     */
    Bitmap applyFeather(Bitmap originalBitmap, int radius) {
        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        // The field is replaced by the scaled copy, so later calls scale the stored copy rather
        // than the decoded one.
        this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
        Bitmap blurMaskBitmap = blurMask(originalBitmap, radius);
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(blurMaskBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, paint);
        // The mask is only an intermediate, so it is recycled once drawn. Only resultBitmap is
        // returned.
        blurMaskBitmap.recycle();
        return resultBitmap;
    }

    /**
     * extractAlpha gives an alpha-only image of the subject. Drawing it through a NORMAL blur of
     * the given radius spreads each edge both inward and outward. insetBitmap then pulls the
     * spread back inside the original bounds.
     */
    public Bitmap blurMask(Bitmap original, int radius) {
        Bitmap resultBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Bitmap alphaMask = original.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alphaMask, 0.0f, 0.0f, paint);
        return insetBitmap(resultBitmap, radius);
    }

    /**
     * Shrinks the image by inset pixels on every side and centres it on a blank bitmap of the
     * original size. For example, width 100 with inset 10 is drawn 80 wide, from x = 10 to x = 90.
     * Width and height must exceed twice the inset, or the scaled size is not positive.
     */
    public Bitmap insetBitmap(Bitmap original, int inset) {
        Bitmap resultBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Bitmap insetBitmap = Bitmap.createScaledBitmap(original, original.getWidth() - (inset * 2), original.getHeight() - (inset * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);
        canvas.drawBitmap(insetBitmap, inset, inset, null);
        return resultBitmap;
    }

    @Override
    public void onBackPressed() {
        // Back always returns to EraserActivity, with "isFromMain" set and the current image Uri.
        Intent intent = new Intent(this, EraserActivity.class);
        intent.setData(AppState.imageUri);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgbgtransparent:
                cycleBackground();
                return;
            case R.id.imgaddBG:
                // Add background records its type and leaves at once for BackgroundActivity.
                this.saveType = 101;
                openBackgroundPicker();
                return;
            case R.id.imgsavePng:
                // The PNG and JPEG buttons here only record a save type and start nothing.
                this.saveType = 102;
                return;
            case R.id.imgsaveJpg:
                this.saveType = 103;
                return;
            default:
                return;
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        // Runs before the views are found, so the ad dialog appears first. initViews must come
        // before setupImage and setupListeners, which use the fields it fills.
        loadAds();
        initViews();
        setupImage();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so the Done item can be shown again when leaving smooth mode.
        this.doneItem = menu.findItem(R.id.menu_done);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When smoothMode is true, the home arrow restores the main controls, hides the option
            // panel and clears the flag instead of leaving the screen.
            if (this.smoothMode) {
                this.doneItem.setVisible(true);
                this.mainContainer.setVisibility(View.VISIBLE);
                this.optionLayout.setVisibility(View.GONE);
                toolbar.setTitle("Smooth");
                this.smoothMode = false;
            } else {
                onBackPressed();
            }
        }
        if (item.getItemId() == R.id.menu_done) {
            // Done behaves the same as the add-background button.
            this.saveType = 101;
            openBackgroundPicker();
        }
        return super.onOptionsItemSelected(item);
    }
}
