/*
 * Lets the user set a background behind an image, add stickers and styled text, and pass the
 * result on. onCreate builds an interstitial ad, binds the views and posts RandomBackgroundTask,
 * which shows a random bundled background and AppState.editBitmap once layout has run. The
 * background can be a bundled drawable, a gallery pick (request 9072), the image at imageUri
 * (request 9062) or a solid color. Stickers from the picker dialog, or text rendered by the text
 * dialog, become StickerView children of stickerCanvas and are listed in stickers. The done item
 * captures stickerCanvas into AppState.editBitmap and opens EditingActivity; back opens
 * FeatherActivity.
 */
package rich.transparentphoto.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import adapters.FontAdapter;
import adapters.PatternAdapter;
import adapters.StickerAdapter;
import colordialog.ColorClickListener;
import colordialog.ColorDialogBuilder;
import colorwheel.ColorSelectedListener;
import colorwheel.ColorWheel;
import helpers.AppState;
import helpers.FontStyles;
import stickerview.StickerView;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Drawable id of the item last tapped in the sticker dialog, passed straight to
     * addStickerResource.
     */
    private int selectedSticker;
    /**
     * Tile bitmaps for text patterns, looked up by the tapped position in the pattern grid, whose
     * thumbnails come from patternThumbs. Both arrays hold 11 entries in matching order, so an
     * entry added to one needs its partner at the same index in the other.
     */
    private int[] patternResources;
    /**
     * Set to 101 when the done item is chosen.
     */
    private int requestCode;
    private File imageFile;
    /**
     * Asset file names for the font grid, indexed by the tapped position. They are used exactly as
     * written, upper-case extensions included.
     */
    private String[] fontFiles;
    /**
     * Bitmap shown in backgroundImage; its width and height also become the size of stickerCanvas
     * whenever a new one is loaded.
     */
    private Bitmap background;
    /**
     * Image location read when a RESULT_OK result with request code 9062 arrives.
     */
    private Uri imageUri;
    private SeekBar opacitySeekBar, sizeSeekBar;
    private LinearLayout seekLayout;
    /**
     * While true, the next tap on the background button shows menuScroll and sets this to false;
     * the following tap hides the menu and sets it back to true.
     */
    private boolean menuVisible;
    /**
     * The sticker currently in edit mode, or null before the first sticker is added.
     * setActiveSticker and the onEdit callbacks keep at most one sticker in edit mode.
     */
    private StickerView activeSticker;
    /**
     * Stacking order of the added stickers, the last being the top one. It is created in
     * bindViews, and onDelete and onTop keep it in step with user actions.
     */
    private ArrayList<View> stickers;
    Toolbar toolbar;
    private ImageView colorButton, camButton, galButton, backgroundImage;


    private Button bgButton1, bgButton2, bgButton3, bgButton4, bgButton5, bgButton6, bgButton7, bgButton8, bgButton9;
    private HorizontalScrollView menuScroll;

    private ImageView erasedImage, stickerButton, bgImageButton, textButton;
    private RelativeLayout stickerCanvas, mainLayout;
    /**
     * Last color accepted in the background color dialog; the canvas itself gets the color
     * directly.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * Static, so the last capture is shared by every instance of this activity; captureView
     * overwrites captureBitmap and the save handler overwrites resultBitmap.
     */
    public static Bitmap captureBitmap, resultBitmap;
    private static Canvas captureCanvas;
    /**
     * Largest size for an imported background, worked out from the screen in setupToolbar and
     * passed to BitmapUtils.scaleToFit.
     */
    private int maxWidth, maxHeight;

    /**
     * Draws a view into a new ARGB_8888 bitmap. A view with no measured height, such as one never
     * attached, is measured with the WRAP_CONTENT constant passed as both specs and laid out at
     * the origin; a measured view keeps its size and position. If the size is still zero,
     * Bitmap.createBitmap throws IllegalArgumentException. The result also replaces the static
     * captureBitmap.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            captureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(captureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(captureCanvas);
        return captureBitmap;
    }

    /**
     * Draws the layout at its current size and returns what BitmapUtils.processBitmap makes of it.
     * The layout must already have been laid out, or createBitmap gets a zero size and throws; the
     * finally block runs destroyDrawingCache either way.
     */
    private Bitmap captureLayout(RelativeLayout layout) {
        try {
            Bitmap capturedBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(capturedBitmap);
            layout.draw(canvas);
            return BitmapUtils.processBitmap(capturedBitmap);
        } finally {
            layout.destroyDrawingCache();
        }
    }

    /**
     * Thumbnail drawables shown by the pattern grid, in the same order as patternResources.
     */
    private int[] patternThumbs;
    /**
     * Null until initAds runs; loadInterstitialAd and showInterstitialAd both check for that.
     */
    private InterstitialAd interstitialAd;

    /**
     * Builds the interstitial and its listener but does not load anything; loadInterstitialAd does
     * that. The override of onAdClosed() requests a new ad after calling the superclass, so one is queued
     * again each time that callback fires.
     */
    private void initAds(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Failures are only logged, with the SDK's error code; no new request is made from
                // here.
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * The blur radius is a tenth of the text size, so text 60 px high gets a 6 px blur. The
     * software layer is set because Android's hardware rendering does not apply a BlurMaskFilter.
     */
    private void setTextBlur(TextView text, BlurMaskFilter.Blur style) {
        float radius = text.getTextSize() / 10;
        BlurMaskFilter filter = new BlurMaskFilter(radius, style);
        text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        text.getPaint().setMaskFilter(filter);
    }

    /**
     * Clears the edit flag on the previous sticker before marking the new one. The argument must
     * not be null, since setInEdit is called on it.
     */
    private void setActiveSticker(StickerView s) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = s;
        activeSticker.setInEdit(true);
    }

    TextView addTextView, pattern2View, addTextLabel, sizeLabel, textLabel, bgLabel, camLabel,
            colorLabel, galLabel, stickerLabel;
    private ImageView backImage, addTextImage, saveImage, addTextDoneImage;
    private TextView textDoneView, blurDoneView, patternDoneView, styleDoneView;
    private RelativeLayout sizePanel, blurPanel, patternPanel, stylePanel, addTextPanel;
    private LinearLayout addTextLayout, sizeLayout, colorLayout, patternLayout, styleLayout, blurLayout;
    private GridView patternGrid, fontGrid;
    private Typeface typeface;
    private RadioGroup blurGroup;
    private RadioButton noneBlurButton, innerBlurButton, normalBlurButton, outerBlurButton, solidBlurButton;
    private Dialog textDialog;
    private EditText textInput;
    private float shadowRadius = 0, shadowDx = 0, shadowDy = 0;
    private int textSizeValue = 0;
    private String textContent = "";
    private TextView textView, navTextView, fontStyleView, sizeValueView, colorView, styleView, patternView, alignView;
    private int shadowColor = Color.BLACK;


    /**
     * Resets the preview text and its shadow from the current shadowColor. Each style handler
     * calls it after changing the paint so the preview is redrawn.
     */
    private void applyText(String text, float radius, float dx, float dy) {
        textView.setText(text);
        textView.setShadowLayer(radius, dx, dy, shadowColor);
    }

    /**
     * Wraps a rendered bitmap in a StickerView that fills stickerCanvas, appends it to stickers
     * (making it the top entry) and puts it in edit mode. The listener's callbacks update
     * stickers, stickerCanvas and activeSticker.
     */
    private void addStickerBitmap(Bitmap resource) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(resource);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from the list and from the canvas, so the two stay in step.
                stickers.remove(sticker);
                stickerCanvas.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // activeSticker is never null here, because adding a sticker always makes it
                // active.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView sticker) {
                // The target index is read before remove runs, because Java evaluates arguments
                // left to right. With [A, B, C] and onTop(A): the index is 2, remove(0) leaves [B,
                // C], and add(2, A) gives [B, C, A]. Only the list order changes; the child order
                // of stickerCanvas is not touched here.
                int currentIndex = stickers.indexOf(sticker);
                if (currentIndex != stickers.size() - 1) {
                    stickers.add(stickers.size() - 1, stickers.remove(currentIndex));
                }
            }
        });
        stickerCanvas.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickers.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Decodes a bundled drawable at its own size, shows it and sizes stickerCanvas to match. A
     * null decode leaves the current background and canvas size as they are. A
     * NullPointerException is logged and p1 is loaded in its place.
     */
    private void loadBackground(int resourceId) {
        try {
            this.background = BitmapFactory.decodeResource(getResources(), resourceId);
            if (this.background != null) {
                this.backgroundImage.setImageBitmap(this.background);
                // Stickers are laid out in stickerCanvas, so resizing it to the bitmap keeps them
                // over the image area.
                stickerCanvas.setLayoutParams(new RelativeLayout.LayoutParams(background.getWidth(), background.getHeight()));
                stickerCanvas.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            loadBackground(R.drawable.p1);
        }
    }

    /**
     * Hides the soft keyboard 100 ms later by posting HideKeyboardTask on the view.
     */
    public static void closeInput(final View view) {
        view.postDelayed(new HideKeyboardTask(view), 100);
    }

    /**
     * Holds only the view, which supplies both the context for the input service and the window
     * token.
     */
    static class HideKeyboardTask implements Runnable {

        private final View view;

        HideKeyboardTask(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Same steps as addStickerBitmap, except that the sticker's image comes from a drawable
     * resource id.
     */
    private void addStickerResource(int resourceId) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resourceId);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickers.remove(sticker);
                stickerCanvas.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView sticker) {
                int currentIndex = stickers.indexOf(sticker);
                if (currentIndex != stickers.size() - 1) {
                    stickers.add(stickers.size() - 1, stickers.remove(currentIndex));
                }
            }
        });
        stickerCanvas.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickers.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Fills the font names and the two pattern tables. patternResources and patternThumbs each
     * hold 11 entries, and grid positions index both, so their order must match.
     */
    public BackgroundActivity() {
        this.fontFiles = new String[]{"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF", "font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf", "font21.ttf"};
        this.imageFile = null;
        this.menuVisible = true;
        this.patternResources = new int[]{R.drawable.icon_top_enable,
                R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04,
                R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10};
        this.patternThumbs = new int[]{R.drawable.done,
                R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03,
                R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06,
                R.drawable.thumb_pattern_07, R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09,
                R.drawable.thumb_pattern_10};

    }

    /**
     * stickers is created here, so this must run before any sticker can be added.
     */
    private void bindViews() {
        this.stickerCanvas = (RelativeLayout) findViewById(R.id.rel);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.colorButton = (ImageView) findViewById(R.id.colorback);
        this.camButton = (ImageView) findViewById(R.id.cam1);
        this.galButton = (ImageView) findViewById(R.id.gal1);
        this.backgroundImage = (ImageView) findViewById(R.id.image);
        this.erasedImage = (ImageView) findViewById(R.id.erased_image);
        this.opacitySeekBar = (SeekBar) findViewById(R.id.seekop);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_addbg);
        this.seekLayout = (LinearLayout) findViewById(R.id.seek_lay);
        this.bgButton1 = (Button) findViewById(R.id.p1);
        this.bgButton2 = (Button) findViewById(R.id.p2);
        this.bgButton3 = (Button) findViewById(R.id.p3);
        this.bgButton4 = (Button) findViewById(R.id.p4);
        this.bgButton5 = (Button) findViewById(R.id.p5);
        this.bgButton6 = (Button) findViewById(R.id.p6);
        this.bgButton7 = (Button) findViewById(R.id.p7);
        this.bgButton8 = (Button) findViewById(R.id.p8);
        this.bgButton9 = (Button) findViewById(R.id.p9);
        this.stickerButton = (ImageView) findViewById(R.id.imgSticker);
        this.bgImageButton = (ImageView) findViewById(R.id.imgbackground);
        this.textButton = (ImageView) findViewById(R.id.imgText);
        this.bgLabel = (TextView) findViewById(R.id.txtbg);
        this.camLabel = (TextView) findViewById(R.id.txtcam);
        this.colorLabel = (TextView) findViewById(R.id.txtcolorpick);
        this.galLabel = (TextView) findViewById(R.id.txtgal);
        this.stickerLabel = (TextView) findViewById(R.id.txtsticker);
        this.textLabel = (TextView) findViewById(R.id.txtText);
        this.menuScroll = (HorizontalScrollView) findViewById(R.id.hsBackMenus);
        this.stickers = new ArrayList<>();
        AppState.styleToolbar(this, toolbar);
        // Reads the label fields, so it must run after they are found above.
        applyToolbarTypeface();
        // Alpha is progress times 25 on ImageView's 0–255 integer scale: progress 4 gives 100 and
        // progress 10 gives 250.
        this.opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            int defaultValue = 100;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BackgroundActivity.this.erasedImage.setAlpha(progress * 25);
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });
    }

    /**
     * Stores the launching intent's data as AppState.sourceUri; onBackPressed and SaveImageTask
     * both pass it on. It uses toolbar, stickerCanvas and camButton, so bindViews must run first.
     */
    private void setupToolbar() {
        AppState.sourceUri = getIntent().getData();
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int screenHeight = displaymetrics.heightPixels;
        // Imported backgrounds are scaled to fit within the screen width less 2 dp and the screen
        // height less 107 dp.
        this.maxWidth = displaymetrics.widthPixels - BitmapUtils.dpToPx(this, 2);
        this.maxHeight = screenHeight - BitmapUtils.dpToPx(this, 107);
        // View.post runs the task only once stickerCanvas is attached and its queue is reached, so
        // layout sizes are in place before a background is loaded.
        stickerCanvas.post(new RandomBackgroundTask());
        // The tab that shows seekLayout starts highlighted.
        this.camButton.setSelected(true);
        AppState.init(this);
    }

    /**
     * Every control here reports to this activity's onClick, which chooses what to do by view id.
     * A tap on stickerCanvas itself ends sticker editing.
     */
    private void setClickListeners() {
        this.colorButton.setOnClickListener(this);
        this.camButton.setOnClickListener(this);
        this.galButton.setOnClickListener(this);
        this.bgButton1.setOnClickListener(this);
        this.bgButton2.setOnClickListener(this);
        this.bgButton3.setOnClickListener(this);
        this.bgButton4.setOnClickListener(this);
        this.bgButton5.setOnClickListener(this);
        this.bgButton6.setOnClickListener(this);
        this.bgButton7.setOnClickListener(this);
        this.bgButton8.setOnClickListener(this);
        this.bgButton9.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.stickerCanvas.setOnClickListener(this);
        this.bgImageButton.setOnClickListener(this);
    }

    /**
     * Applies FontStyles.TEXTSTYLE to the six labels of the bottom menu.
     */
    private void applyToolbarTypeface() {
        this.bgLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        this.camLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        this.colorLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        this.galLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        this.stickerLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        this.textLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
    }

    /**
     * Drawable ids behind the sticker grid. The adapter gets this same list, so a tapped position
     * maps to the id shown in that cell. showStickerDialog creates it anew on each call.
     */
    private ArrayList<Integer> stickerIds;
    private StickerAdapter stickerAdapter;

    /**
     * Appends the nine 'a' stickers without clearing first, so callers clear stickerIds before
     * calling.
     */
    private void addPatternStickers() {
        this.stickerIds.add(Integer.valueOf(R.drawable.a1));
        this.stickerIds.add(Integer.valueOf(R.drawable.a2));
        this.stickerIds.add(Integer.valueOf(R.drawable.a3));
        this.stickerIds.add(Integer.valueOf(R.drawable.a4));
        this.stickerIds.add(Integer.valueOf(R.drawable.a5));
        this.stickerIds.add(Integer.valueOf(R.drawable.a6));
        this.stickerIds.add(Integer.valueOf(R.drawable.a7));
        this.stickerIds.add(Integer.valueOf(R.drawable.a8));
        this.stickerIds.add(Integer.valueOf(R.drawable.a9));
    }

    /**
     * Appends the 21 's' stickers; this is the category the sticker dialog opens with. Callers
     * clear the list first.
     */
    private void addShapeStickers() {
        this.stickerIds.add(Integer.valueOf(R.drawable.s1));
        this.stickerIds.add(Integer.valueOf(R.drawable.s2));
        this.stickerIds.add(Integer.valueOf(R.drawable.s3));
        this.stickerIds.add(Integer.valueOf(R.drawable.s4));
        this.stickerIds.add(Integer.valueOf(R.drawable.s5));
        this.stickerIds.add(Integer.valueOf(R.drawable.s6));

        this.stickerIds.add(Integer.valueOf(R.drawable.s7));
        this.stickerIds.add(Integer.valueOf(R.drawable.s8));
        this.stickerIds.add(Integer.valueOf(R.drawable.s9));
        this.stickerIds.add(Integer.valueOf(R.drawable.s10));
        this.stickerIds.add(Integer.valueOf(R.drawable.s11));
        this.stickerIds.add(Integer.valueOf(R.drawable.s12));
        this.stickerIds.add(Integer.valueOf(R.drawable.s13));
        this.stickerIds.add(Integer.valueOf(R.drawable.s14));
        this.stickerIds.add(Integer.valueOf(R.drawable.s15));
        this.stickerIds.add(Integer.valueOf(R.drawable.s16));
        this.stickerIds.add(Integer.valueOf(R.drawable.s17));
        this.stickerIds.add(Integer.valueOf(R.drawable.s18));
        this.stickerIds.add(Integer.valueOf(R.drawable.s19));
        this.stickerIds.add(Integer.valueOf(R.drawable.s20));
        this.stickerIds.add(Integer.valueOf(R.drawable.s21));
    }

    /**
     * Appends the 18 'b' stickers after the caller has cleared the list.
     */
    private void addBackgroundStickers() {
        this.stickerIds.add(Integer.valueOf(R.drawable.b1));
        this.stickerIds.add(Integer.valueOf(R.drawable.b2));
        this.stickerIds.add(Integer.valueOf(R.drawable.b3));
        this.stickerIds.add(Integer.valueOf(R.drawable.b4));
        this.stickerIds.add(Integer.valueOf(R.drawable.b6));
        this.stickerIds.add(Integer.valueOf(R.drawable.b7));
        this.stickerIds.add(Integer.valueOf(R.drawable.b8));
        this.stickerIds.add(Integer.valueOf(R.drawable.b9));
        this.stickerIds.add(Integer.valueOf(R.drawable.b10));
        this.stickerIds.add(Integer.valueOf(R.drawable.b12));
        this.stickerIds.add(Integer.valueOf(R.drawable.b14));
        this.stickerIds.add(Integer.valueOf(R.drawable.b15));
        this.stickerIds.add(Integer.valueOf(R.drawable.b16));
        this.stickerIds.add(Integer.valueOf(R.drawable.b17));
        this.stickerIds.add(Integer.valueOf(R.drawable.b18));
        this.stickerIds.add(Integer.valueOf(R.drawable.b19));
        this.stickerIds.add(Integer.valueOf(R.drawable.b20));
        this.stickerIds.add(Integer.valueOf(R.drawable.b21));
    }

    /**
     * Does nothing before initAds has built the ad; onCreate calls initAds first. onAdClosed also
     * calls this to queue the next ad.
     */
    private void loadInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The ad is shown only when isLoaded() returns true.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    // Crops to the bounds of the non-transparent pixels plus a 10 px margin.
    Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        // The smallest values start at the size and the largest at -1, so the first
        // non-transparent pixel sets all four bounds.
        int smallX = imgWidth;
        int smallY = imgHeight;

        int largeX = -1;
        int largeY = -1;

        int alpha;
        for (int i = 0; i < bmp.getHeight(); i++) {
            for (int j = 0; j < bmp.getWidth(); j++) {
                // The alpha is the top byte of the ARGB int. The shift keeps the sign, so the mask
                // is needed: 0x80FF0000 becomes 128.
                alpha = (bmp.getPixel(j, i) >> 24) & 255;
                if (alpha > 0) {
                    if (j < smallX)
                        smallX = j;
                    if (j > largeX)
                        largeX = j;
                    if (i < smallY)
                        smallY = i;
                    if (i > largeY)
                        largeY = i;
                }
            }
        }
        // Bounds left at their start values mean no pixel had any alpha, so a fully transparent
        // bitmap returns null.
        if (largeX < smallX || largeY < smallY) return null;
        // A 10 px margin is added on every side, cut off at the bitmap's edges. For opaque x from
        // 30 to 69, the crop starts at 20 and is 69-30+20 = 59 wide.
        int left = Math.max(smallX - 10, 0), top = Math.max(smallY - 10, 0);
        // The right and bottom edges are capped at the bitmap size. For a 100 px wide bitmap
        // opaque from x 95 to 99, left is 85 and the width is min(109, 100) - 85 = 15.
        return Bitmap.createBitmap(bmp, left, top, Math.min(largeX + 10, imgWidth) - left, Math.min(largeY + 10, imgHeight) - top);
    }

    /**
     * Asks for any image through a chooser; the result comes back to onActivityResult under
     * request code 9072.
     */
    public void pickImage() {
        Intent intent = new Intent();

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_PICK);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 9072);
    }

    /**
     * Builds a new full-screen text dialog on each call and points the text-related fields at its
     * views, replacing any earlier dialog's. tvMainText is the live preview; the panels for add
     * text, size, blur, pattern and font style change it, and the save button turns it into a
     * sticker. Most panel buttons act only when the preview holds text and the add-text panel is
     * hidden.
     */
    @SuppressLint("NewApi")
    protected void showTextDialog() {
        textDialog = new Dialog(this, R.style.AppTheme);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        textDialog.setContentView(R.layout.dialog_text);

        textView = (TextView) textDialog.findViewById(R.id.tvMainText);
        navTextView = (TextView) textDialog.findViewById(R.id.tvNavText);
        addTextLabel = (TextView) textDialog.findViewById(R.id.txtAddtext);
        sizeLabel = (TextView) textDialog.findViewById(R.id.txtSize);
        colorView = (TextView) textDialog.findViewById(R.id.txtaddcolor);
        styleView = (TextView) textDialog.findViewById(R.id.txtStyle);
        patternView = (TextView) textDialog.findViewById(R.id.txtpattern);
        alignView = (TextView) textDialog.findViewById(R.id.txtalign);
        alignView = (TextView) textDialog.findViewById(R.id.txtalign);

        sizeValueView = (TextView) textDialog.findViewById(R.id.txtSize2);
        fontStyleView = (TextView) textDialog.findViewById(R.id.tvFontStyle2);
        pattern2View = (TextView) textDialog.findViewById(R.id.tvpattern2);
        addTextView = (TextView) textDialog.findViewById(R.id.tvAddtext);
        blurGroup = (RadioGroup) textDialog.findViewById(R.id.rg);
        // Checked before the change listener is set further down, so this first check does not run
        // the blur handler.
        blurGroup.check(R.id.rbNone);
        noneBlurButton = (RadioButton) textDialog.findViewById(R.id.rbNone);
        innerBlurButton = (RadioButton) textDialog.findViewById(R.id.rbInner);
        normalBlurButton = (RadioButton) textDialog.findViewById(R.id.rbNormal);
        outerBlurButton = (RadioButton) textDialog.findViewById(R.id.rbOuter);
        solidBlurButton = (RadioButton) textDialog.findViewById(R.id.rbSolid);

        addTextImage = (ImageView) textDialog.findViewById(R.id.imgAddText);
        addTextImage.setImageResource(R.drawable.btn_add_text);
        textDoneView = (TextView) textDialog.findViewById(R.id.tvBtnTextDone);
        blurDoneView = (TextView) textDialog.findViewById(R.id.tvBtnBlurDone);
        patternDoneView = (TextView) textDialog.findViewById(R.id.tvBtnPatternDone);
        styleDoneView = (TextView) textDialog.findViewById(R.id.tvBtnFontStyleDone);
        addTextDoneImage = (ImageView) textDialog.findViewById(R.id.imgBtnAddTextDone);

        sizePanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextSize);
        blurPanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextBlur);
        patternPanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextPattern);
        stylePanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextStyle);
        addTextPanel = (RelativeLayout) textDialog.findViewById(R.id.rlAddText);

        addTextLayout = (LinearLayout) textDialog.findViewById(R.id.llAddText);
        sizeLayout = (LinearLayout) textDialog.findViewById(R.id.llTextSize);
        colorLayout = (LinearLayout) textDialog.findViewById(R.id.llTextColor);
        patternLayout = (LinearLayout) textDialog.findViewById(R.id.llTextPattern);
        styleLayout = (LinearLayout) textDialog.findViewById(R.id.llTextStyle);
        blurLayout = (LinearLayout) textDialog.findViewById(R.id.llTextBlur);
        backImage = (ImageView) textDialog.findViewById(R.id.imgBack);
        saveImage = (ImageView) textDialog.findViewById(R.id.imgSave);

        sizeSeekBar = (SeekBar) textDialog.findViewById(R.id.skbTextSize);
        patternGrid = (GridView) textDialog.findViewById(R.id.gvTextPattern);
        fontGrid = (GridView) textDialog.findViewById(R.id.gvFontstyle);

        textInput = (EditText) textDialog.findViewById(R.id.edtText);

        navTextView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        addTextLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        sizeLabel.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        colorView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        styleView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        patternView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        alignView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        textDoneView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        sizeValueView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        styleDoneView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        fontStyleView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        patternDoneView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        noneBlurButton.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        innerBlurButton.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        normalBlurButton.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        outerBlurButton.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        solidBlurButton.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        addTextView.setTypeface(FontStyles.TEXTSTYLE.getTypeface());
        pattern2View.setTypeface(FontStyles.TEXTSTYLE.getTypeface());

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });

        // Opens the add-text panel only while it is hidden. The input is prefilled with the
        // current preview text, and the other panels are closed so only one is open.
        addTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addTextPanel.getVisibility() == View.GONE) {
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextPanel.setVisibility(View.VISIBLE);
                    textInput.setText(textView.getText());
                    blurPanel.setVisibility(View.GONE);
                    sizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                }
            }
        });

        // Consumes double taps on the preview; the touch listener returns whatever the detector
        // reports.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return true;
            }
        });

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Closes the size panel.
        textDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                sizePanel.setVisibility(View.GONE);
            }
        });

        patternDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                patternPanel.setVisibility(View.GONE);
            }
        });

        styleDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                stylePanel.setVisibility(View.GONE);
            }
        });

        styleDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                stylePanel.setVisibility(View.GONE);
            }
        });

        blurDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                blurPanel.setVisibility(View.GONE);
            }
        });

        // Hides the keyboard through textDoneView's window. Empty input shows a toast and keeps
        // the panel open; otherwise the input becomes textContent and the preview. The input box
        // is emptied in both cases.
        addTextDoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeInput(textDoneView);
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(BackgroundActivity.this, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    textContent = textInput.getText().toString();
                    applyText(textContent, shadowRadius, shadowDx, shadowDy);
                    addTextPanel.setVisibility(View.GONE);
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                }
                textInput.setText("");
            }
        });

        // Opens the color wheel only when the preview has text and the add-text panel is hidden;
        // otherwise a toast is shown. Either way the size, blur, style and pattern panels are
        // closed.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!textView.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    ColorDialogBuilder.with(BackgroundActivity.this,R.style.AppDialog).setTitle("Choose color").initialColor(BackgroundActivity.this.getResources().getColor(R.color.white)).wheelType(ColorWheel.WheelType.FLOWER).density(12).setOnColorSelectedListener(new ColorSelectedListener() {
                        // Left empty: the color is applied only when OK is pressed.
                        public void onColorSelected(int color) {
                        }
                    }).setPositiveButton("ok", new ColorClickListener() {
                        public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
                            // A paint shader takes the place of the paint color, so any pattern is
                            // removed first or the new color would not show.
                            textView.getPaint().setShader(null);
                            textView.setTextColor(lastSelectedColor);
                            applyText(textContent, shadowRadius, shadowDx, shadowDy);
                        }
                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).build().show();
                } else {
                    Toast.makeText(BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
                blurPanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                patternPanel.setVisibility(View.GONE);
            }
        });

        // Toggles the font-style panel, closes the others and fills the font grid again on each
        // tap.
        styleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!textView.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (stylePanel.getVisibility() == View.GONE) {
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        stylePanel.setVisibility(View.VISIBLE);
                    } else {
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        stylePanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    sizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);

                    fontGrid.setAdapter(new FontAdapter(BackgroundActivity.this, fontFiles));
                    fontGrid.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            // The tapped position indexes fontFiles, and the typeface is loaded
                            // from assets on each tap.
                            typeface = Typeface.createFromAsset(getAssets(), fontFiles[pos]);
                            textView.setTypeface(typeface);
                            applyText(textContent, shadowRadius, shadowDx, shadowDy);
                        }
                    });
                } else {
                    Toast.makeText(BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the pattern panel and fills the pattern grid with thumbnails. Tapping one sets
        // the matching full tile as a repeating shader on the text paint.
        patternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!textView.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (patternPanel.getVisibility() == View.GONE) {
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternPanel.setVisibility(View.VISIBLE);
                    } else {
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternPanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    sizePanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);

                    patternGrid.setAdapter(new PatternAdapter(BackgroundActivity.this, patternThumbs));
                    patternGrid.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            // patternResources[pos] relies on the grid showing patternThumbs in
                            // the same order. Position 0 gives the icon_top_enable tile.
                            textView.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), patternResources[pos]), TileMode.REPEAT, TileMode.REPEAT));
                            applyText(textContent, shadowRadius, shadowDx, shadowDy);
                        }
                    });
                } else {
                    Toast.makeText(BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the size panel and closes the blur, pattern and style panels.
        sizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!textView.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (sizePanel.getVisibility() == View.GONE) {
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        sizePanel.setVisibility(View.VISIBLE);
                    } else {
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        sizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        sizePanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the blur panel and closes the size, pattern and style panels.
        blurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!textView.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (blurPanel.getVisibility() == View.GONE) {
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurPanel.setVisibility(View.VISIBLE);
                    } else {
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurPanel.setVisibility(View.GONE);
                    }
                    sizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(BackgroundActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // None clears the mask filter but keeps the software layer. Each other button sets a
        // BlurMaskFilter of its type through setTextBlur, with the radius taken from the current
        // text size.
        blurGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checked) {
                if (checked == R.id.rbNone) {
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textView.getPaint().setMaskFilter(null);
                }
                if (checked == R.id.rbInner) {
                    setTextBlur(textView, Blur.INNER);
                }
                if (checked == R.id.rbNormal) {
                    setTextBlur(textView, Blur.NORMAL);
                }
                if (checked == R.id.rbOuter) {
                    setTextBlur(textView, Blur.OUTER);
                }
                if (checked == R.id.rbSolid) {
                    setTextBlur(textView, Blur.SOLID);
                }
            }
        });

        // Set before the listener below is attached, so opening the dialog does not resize the
        // preview.
        sizeSeekBar.setProgress(10);
        sizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setTextSize(float) takes sp, so progress 10 gives 40 sp.
                textSizeValue = progress + 30;
                textView.setTextSize(textSizeValue);
            }
        });

        // Needed so buildDrawingCache and getDrawingCache in the save handler can return a bitmap
        // of the preview.
        textView.setDrawingCacheEnabled(true);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textView.getText().toString().trim().equals("")) {
                    Toast.makeText(BackgroundActivity.this, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    // The text's drawing cache is placed in a new, never-attached ImageView.
                    // captureView then measures and draws it from scratch, the result is cropped
                    // to its opaque area, and it is added as a sticker. An empty or blank text is
                    // refused before any of this.
                    ImageView view1 = new ImageView(getApplicationContext());
                    textView.buildDrawingCache();
                    view1.setImageBitmap(textView.getDrawingCache());
                    view1.setVisibility(View.GONE);
                    resultBitmap = captureView(view1);
                    resultBitmap = trimTransparent(resultBitmap);
                    addStickerBitmap(resultBitmap);
                    textDialog.dismiss();
                }
            }
        });

        textDialog.show();
        // Back dismisses the dialog; every other key goes on to the text input.
        textDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    event.isCanceled();
                    textDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a new sticker picker dialog on each call. It starts on the shape category, and each
     * of the three category images refills stickerIds and sets a new adapter. Tapping a cell adds
     * that drawable as a sticker and closes the dialog; a tap outside also closes it.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sticker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        ImageView imgCat1 = (ImageView) dialog.findViewById(R.id.imgC1);
        ImageView imgCat2 = (ImageView) dialog.findViewById(R.id.imgC5);
        ImageView imgCat3 = (ImageView) dialog.findViewById(R.id.imgC6);

        // A new list on each call, so a grid from an earlier dialog does not share it.
        stickerIds = new ArrayList<Integer>();

        final GridView stickerGrid = (GridView) dialog.findViewById(R.id.gvStickerList);

        addShapeStickers();
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
        stickerGrid.setAdapter(stickerAdapter);

        imgCat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerIds.clear();
                addPatternStickers();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        imgCat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerIds.clear();
                addShapeStickers();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        imgCat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerIds.clear();
                addBackgroundStickers();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        stickerGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes stickerIds, which holds exactly what the current adapter shows.
                selectedSticker = stickerIds.get(pos).intValue();
                addStickerResource(selectedSticker);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Captures the sticker canvas into AppState.editBitmap, opens EditingActivity with the same
     * source URI and finishes this activity, all in onPostExecute on the main thread, which alone
     * may draw the views and start screens. A modal progress dialog stays up until then.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        /**
         * Not a framework callback; onPostExecute calls it before finishSave.
         */
        protected Void saveCanvas(Void... values) {
            Intent intent = new Intent(BackgroundActivity.this, EditingActivity.class);
            intent.setData(AppState.sourceUri);
            // captureLayout draws stickerCanvas at its current size, so this must run on the main
            // thread after layout.
            AppState.editBitmap = captureLayout(stickerCanvas);
            startActivity(intent);
            finish();
            return null;
        }

        /**
         * Runs after saveCanvas has started EditingActivity and called finish(). It closes the
         * progress dialog and shows an ad if one is loaded; any exception is logged.
         */
        protected void finishSave(Void result) {
            super.onPostExecute(result);
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
                showInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On API 21 and up the dialog uses AppAlertDialog, below it AppDialog. It cannot be
         * cancelled, so it stays up until finishSave.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP)
                this.progressDialog = new ProgressDialog(BackgroundActivity.this, R.style.AppAlertDialog);
            else
                this.progressDialog = new ProgressDialog(BackgroundActivity.this, R.style.AppDialog);
            this.progressDialog.setMessage(AppState.styledText(BackgroundActivity.this, "please wait"));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        /**
         * Does no work, so onPostExecute follows at once on the main thread.
         */
        protected Void doInBackground(Void... voids) {
            return null;
        }

        protected void onPostExecute(Void result) {
            saveCanvas();
            finishSave(result);
        }
    }

    /**
     * Only RESULT_OK results are handled. Both import paths decode the image with the main
     * layout's width passed to BitmapUtils.decodeUri, scale it into maxWidth by maxHeight and size
     * stickerCanvas to the result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == 9072) {
                try {
                    // A null intent or a null decode ends in the catch below, which shows the
                    // import_error toast and leaves the old background.
                    this.background = BitmapUtils.decodeUri(data.getData(), this, this.mainLayout.getWidth());
                    if (this.background == null) {
                        throw new Exception();
                    }
                    this.background = BitmapUtils.scaleToFit(this.background, this.maxWidth, this.maxHeight);
                    this.backgroundImage.setImageBitmap(this.background);
                    this.stickerCanvas.setLayoutParams(new RelativeLayout.LayoutParams(this.background.getWidth(), this.background.getHeight()));
                    this.stickerCanvas.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == 9062) {
                try {
                    // Reads imageUri rather than the returned intent.
                    background = BitmapUtils.decodeUri(imageUri, this, mainLayout.getWidth());
                    if (background == null) {
                        throw new Exception();
                    }
                    background = BitmapUtils.scaleToFit(background, this.maxWidth, this.maxHeight);
                    this.backgroundImage.setImageBitmap(this.background);
                    stickerCanvas.setLayoutParams(new RelativeLayout.LayoutParams(this.background.getWidth(), this.background.getHeight()));
                    stickerCanvas.setBackgroundColor(Color.TRANSPARENT);
                    this.stickerCanvas.invalidate();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Replaces the default back action: opens FeatherActivity with the source URI and finishes
     * this screen. The toolbar home button comes here too.
     */
    public void onBackPressed() {
        Intent i = new Intent(this, FeatherActivity.class);
        i.setData(AppState.sourceUri);
        startActivity(i);
        finish();
    }

    /**
     * The tab buttons each select themselves, deselect the rest and set the visibility of
     * seekLayout and, for some, menuScroll. The p1 to p9 buttons only load a bundled background
     * and leave the tab selection alone.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cam1:
                this.textButton.setSelected(false);
                this.stickerButton.setSelected(false);
                this.bgImageButton.setSelected(false);
                this.galButton.setSelected(false);
                this.camButton.setSelected(true);
                this.colorButton.setSelected(false);
                this.seekLayout.setVisibility(View.VISIBLE);
                this.menuScroll.setVisibility(View.INVISIBLE);
                return;
            // The solid color is applied only when OK is pressed; cancel leaves the background
            // unchanged.
            case R.id.colorback:
                this.textButton.setSelected(false);
                this.stickerButton.setSelected(false);
                this.bgImageButton.setSelected(false);
                this.galButton.setSelected(false);
                this.camButton.setSelected(false);
                this.colorButton.setSelected(true);
                this.seekLayout.setVisibility(View.GONE);
                ColorDialogBuilder.with(this, R.style.AppDialog).setTitle("Choose color").initialColor(getResources().getColor(R.color.white)).wheelType(ColorWheel.WheelType.FLOWER).density(12).setOnColorSelectedListener(new ColorSelectedListener() {
                    public void onColorSelected(int color) {
                    }
                }).setPositiveButton("ok", new ColorClickListener() {
                    public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
                        // The canvas is set to MATCH_PARENT and the image is cleared, so
                        // the chosen color fills the whole area instead of an image-sized box.
                        BackgroundActivity.this.stickerCanvas.setBackgroundColor(lastSelectedColor);
                        backgroundColor = lastSelectedColor;
                        BackgroundActivity.this.stickerCanvas.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        BackgroundActivity.this.backgroundImage.setImageBitmap(null);
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).build().show();
                return;
            case R.id.gal1:
                this.textButton.setSelected(false);
                this.stickerButton.setSelected(false);
                this.bgImageButton.setSelected(false);
                this.galButton.setSelected(true);
                this.camButton.setSelected(false);
                this.colorButton.setSelected(false);
                this.seekLayout.setVisibility(View.GONE);
                pickImage();
                return;
            case R.id.imgSticker:
                this.textButton.setSelected(false);
                this.stickerButton.setSelected(true);
                this.bgImageButton.setSelected(false);
                this.galButton.setSelected(false);
                this.camButton.setSelected(false);
                this.colorButton.setSelected(false);
                this.bgImageButton.setSelected(false);
                this.menuScroll.setVisibility(View.INVISIBLE);
                this.seekLayout.setVisibility(View.GONE);
                showStickerDialog();
                return;
            case R.id.imgText:
                this.textButton.setSelected(true);
                this.stickerButton.setSelected(false);
                this.bgImageButton.setSelected(false);
                this.galButton.setSelected(false);
                this.camButton.setSelected(false);
                this.colorButton.setSelected(false);
                this.bgImageButton.setSelected(false);
                this.menuScroll.setVisibility(View.INVISIBLE);
                this.seekLayout.setVisibility(View.GONE);
                showTextDialog();
                return;
            case R.id.imgbackground:
                this.textButton.setSelected(false);
                this.stickerButton.setSelected(false);
                this.bgImageButton.setSelected(true);
                this.galButton.setSelected(false);
                this.camButton.setSelected(false);
                this.colorButton.setSelected(false);
                this.seekLayout.setVisibility(View.GONE);
                // First tap shows and slides up the background menu; the next hides it and also
                // deselects this button.
                if (this.menuVisible) {
                    this.menuScroll.setVisibility(View.VISIBLE);
                    this.menuScroll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
                    this.menuVisible = false;
                    return;
                }
                this.bgImageButton.setSelected(false);
                this.menuScroll.setVisibility(View.INVISIBLE);
                this.menuVisible = true;
                return;
            case R.id.p1:
                loadBackground(R.drawable.p1);
                return;
            case R.id.p2:
                loadBackground(R.drawable.p2);
                return;
            case R.id.p3:
                loadBackground(R.drawable.p3);
                return;
            case R.id.p4:
                loadBackground(R.drawable.p4);
                return;
            case R.id.p5:
                loadBackground(R.drawable.p5);
                return;
            case R.id.p6:
                loadBackground(R.drawable.p6);
                return;
            case R.id.p7:
                loadBackground(R.drawable.p7);
                return;
            case R.id.p8:
                loadBackground(R.drawable.p8);
                return;
            case R.id.p9:
                loadBackground(R.drawable.p9);
                return;
            // A tap on empty canvas ends editing. activeSticker keeps its reference, so the next
            // sticker that enters edit mode clears its flag again.
            case R.id.rel:
                if (this.activeSticker != null) {
                    this.activeSticker.setInEdit(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Order matters: the content view must exist before bindViews finds views, initAds must come
     * before loadInterstitialAd, and bindViews must run before setupToolbar and setClickListeners
     * use the fields it sets.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_background);
        initAds(this);
        loadInterstitialAd();
        bindViews();
        setupToolbar();
        setClickListeners();
    }

    /**
     * Inflates the menu that holds the done item.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_background_activityy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches fall through to super, so the superclass also sees each item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.menu_done) {
            this.requestCode = 101;
            // Edit mode is cleared first, so the sticker is no longer in edit mode when
            // stickerCanvas is drawn for saving.
            if (this.activeSticker != null) {
                this.activeSticker.setInEdit(false);
            }
            new SaveImageTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted to stickerCanvas, it then posts ApplyRandomBackground to mainLayout, so the
     * background is loaded only after both posted tasks have come up in turn.
     */
    class RandomBackgroundTask implements Runnable {

        class ApplyRandomBackground implements Runnable {
            ApplyRandomBackground() {
            }

            public void run() {
                // Math.random() times 25 lies in [0, 25); the cast and plus one give 1 to 25. A
                // value of 0.5 gives 12.5, then 12, then bg13. getIdentifier returns 0 when no
                // drawable has that name.
                BackgroundActivity.this.loadBackground(BackgroundActivity.this.getResources().getIdentifier("bg" + String.valueOf(((int) (Math.random() * 25.0d)) + 1), "drawable", BackgroundActivity.this.getPackageName()));
                // Shows the image handed over through AppState.editBitmap above the chosen
                // background.
                BackgroundActivity.this.erasedImage.setImageBitmap(AppState.editBitmap);
                // Shows the bitmap from AppState.editBitmap as a movable layer that can shrink
                // to one tenth of its size.
                BackgroundActivity.this.erasedImage.setOnTouchListener(new TouchListener().setEnabled(true).setMinScale(0.1f));
            }
        }

        RandomBackgroundTask() {
        }

        public void run() {
            // Queues the work a second time, this time on mainLayout.
            BackgroundActivity.this.mainLayout.post(new ApplyRandomBackground());
        }
    }
}
