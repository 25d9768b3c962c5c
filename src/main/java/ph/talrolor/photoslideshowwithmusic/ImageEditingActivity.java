/*
 * Full-screen editor for one selected slideshow photo: Glide loads the image at
 * AppUtils.selectedImagePosition, then touch gestures pan, zoom and rotate it inside a square
 * frame through an image matrix. The frame also gets a DrawView overlay for freehand strokes and
 * StickerViews holding text rendered to bitmaps. A colour matrix built from brightness, contrast
 * and saturation, plus GPUImage filters, change how the photo itself looks. Each tool opens a
 * panel: its save button copies the live values into saved fields, and back restores the saved
 * ones. Saving snapshots the whole frame, writes it as JPEG over the source path on a background
 * task and finishes with RESULT_OK.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import ph.talrolor.photoslideshowwithmusic.adapters.FilterListAdapter;
import ph.talrolor.photoslideshowwithmusic.adapters.FontListAdapter;
import ph.talrolor.photoslideshowwithmusic.customview.CustomTextView;
import ph.talrolor.photoslideshowwithmusic.customview.DrawView;
import ph.talrolor.photoslideshowwithmusic.customview.GridLineView;
import ph.talrolor.photoslideshowwithmusic.customview.StickerView;
import ph.talrolor.photoslideshowwithmusic.filters.EighthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.EleventhFilter;
import ph.talrolor.photoslideshowwithmusic.filters.FifthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.FirstFilter;
import ph.talrolor.photoslideshowwithmusic.filters.FourteenthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.FourthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.NinthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.SecondFilter;
import ph.talrolor.photoslideshowwithmusic.filters.SeventhFilter;
import ph.talrolor.photoslideshowwithmusic.filters.SixthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.TenthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.ThirdFilter;
import ph.talrolor.photoslideshowwithmusic.filters.ThirteenthFilter;
import ph.talrolor.photoslideshowwithmusic.filters.TwelfthFilter;
import ph.talrolor.photoslideshowwithmusic.model.DrawPath;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;

/**
 * The activity is also the listener for the buttons, the photo's touch events and all three seek
 * bars. So onClick, onTouch and onProgressChanged dispatch by comparing the source view against
 * the fields below.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set in onCreate before loadFilters, whose background thumbnail load passes this reference to
     * Glide.
     */
    public static ImageEditingActivity instance;
    private static final String TAG = "ImageEditingActivity";
    FrameLayout subToolBar;
    SeekBar eraseSeekBar;
    SeekBar strokeSeekBar;
    SeekBar adjustmentSeekBar;
    EditText stickerEditText;
    RecyclerView filterRecyclerView;
    FilterListAdapter filterAdapter;
    FontListAdapter fontAdapter;
    ImageView imageView;
    GPUImage gpuImage;
    DrawView drawView;
    Dialog textDialog;
    /**
     * Colour for the next text sticker; initTextDialog starts it at white and the dialog's
     * ColorSeekBar changes it.
     */
    int textColor;
    /**
     * Font for sticker text, shared by the dialog's EditText and renderText; setFont replaces it
     * with a face from fontPaths.
     */
    Typeface typeface;
    CustomTextView adjustmentLabel;
    /**
     * Photo exactly as Glide delivered it; selectFilter always applies filters to this bitmap,
     * never to the one on screen.
     */
    Bitmap originalBitmap;
    /**
     * Square snapshot of the edit frame made by saveImage and written to disk by SaveImageTask.
     */
    Bitmap savedBitmap;
    GridLineView gridLineView;
    StickerView currentSticker;
    Bitmap stickerBitmap;
    Dialog progressDialog;
    @SuppressLint("StaticFieldLeak")
    View nativeAdView;
    /**
     * Photo size in pixels after initViews fits it into the screen-width square.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Stickers in the order onTop keeps them: the most recently raised one is moved to the end.
     */
    private ArrayList<View> stickerViews;
    Button saveEditButton;
    Button closeEditButton;
    Button contrastButton;
    Button saturationButton;
    Button brightnessButton;
    Button colorButton;
    Button addTextButton;
    Button drawButton;
    Button adjustmentButton;
    Button saveButton;
    Button backButton;
    Button eraseButton;
    Button addFilterButton;
    LinearLayout drawPanel;
    LinearLayout filterPanel;
    LinearLayout textPanel;
    LinearLayout adjustmentPanel;
    LinearLayout editMenuPanel;
    LinearLayout drawTextColorPanel;
    LinearLayout drawPaintPanel;
    LinearLayout erasePanel;
    LinearLayout drawColorButtonLayout;
    FrameLayout editFrame;
    FrameLayout mainToolbar;
    /**
     * Asset paths of the form font/name, in the order the font adapter was built from; setFont
     * indexes this list by adapter position.
     */
    ArrayList<String> fontPaths = new ArrayList<>();
    /**
     * Fourteen GPUImage filters added by loadFilters in fixed order; the index here is the
     * position passed to selectFilter.
     */
    ArrayList<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Which adjustment the single adjustment bar edits: "Contrast", "Brightness" or "Saturation",
     * matched by exact string in several places.
     */
    String currentFilterName = "Contrast";
    /**
     * Strokes accepted with the draw panel's save button; applyDrawPaths repaints the overlay from
     * this list whenever the panel closes.
     */
    public ArrayList<DrawPath> drawPaths = new ArrayList<>();
    boolean drawing = false;
    /**
     * Live values drive the preview while the adjustment panel is open, saved values are what
     * applyColorFilter shows. Brightness and contrast of 0 and saturation of 256 leave the colours
     * unchanged.
     */
    public int brightness;
    public int savedBrightness = 0;
    public int contrast;
    public int savedContrast = 0;
    public int saturation = 256;
    public int savedSaturation=256;
    /**
     * Position a sticker had before onTop moved it to the end of stickerViews.
     */
    int selectedStickerIndex = 0;
    int defaultColor = Color.RED;
    /**
     * Current photo transform. savedMatrix keeps its value from the start of a gesture, and each
     * move is computed from that base so that changes do not pile up.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Touch modes: DRAG pans with one finger, ZOOM scales and rotates with two, and NONE ignores
     * moves after a finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int touchMode = NONE;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing and angle when the second finger went down; moves scale by newDistance /
     * startDistance and rotate by the angle turned since then.
     */
    private float startDistance = 1.0F;
    private float startAngle = 0.0F;
    private float rotationAngle = 0.0F;
    /**
     * Non-null only from a second finger going down until a finger lifts; onTouch uses it as the
     * switch that enables rotation.
     */
    private float[] touchPoints = null;

    /**
     * Straight-line distance between pointers 0 and 1, so the event needs at least two pointers;
     * fingers at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Creates the overlay at the given size with red paint and adds it after the frame's existing
     * children. It starts in state 0, the value used whenever the draw panel is closed; the draw
     * button switches it to 1.
     */
    private void initDrawView(int w, int h) {
        this.drawView = new DrawView(this, 0, w, h);
        this.drawView.setPaintColor(Color.RED);
        this.drawView.setDrawingCacheEnabled(true);
        this.editFrame.addView(this.drawView);
        this.setDrawViewState(0);
    }

    /**
     * Closes the soft keyboard for the window that owns the given token, here the sticker text
     * field's window.
     */
    private void hideKeyboard(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into point; (100,200) and (300,400) give (200,300).
     * onTouch uses it as the zoom pivot.
     */
    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0F, y / 2.0F);
    }

    /**
     * Registers each asset view with adView before filling it, and hands over the ad itself last.
     * A missing icon is removed from the layout with GONE, while a missing body or call to action
     * uses INVISIBLE and keeps its space.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        ((LinearLayout) adView.findViewById(R.id.llbg)).setBackgroundColor(Color.parseColor("#FFFFFF"));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getHeadlineView()).setTextColor(Color.parseColor("#000000"));
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getBodyView()).setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            // The same Animation object is started again for every shake, so the listener attached
            // below runs after each one and schedules the next.
            final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
            // Repeat the shake every five seconds
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                // The Handler is created here on the thread delivering the animation callback, so
                // the restart is posted back to that thread 5000 ms later.
                public void onAnimationEnd(Animation animation) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
                        }
                    }, 5000L);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Keeps at most one sticker in edit mode by switching the previous one off before switching
     * the new one on; sticker must not be null.
     */
    private void setCurrentSticker(StickerView sticker) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }

        this.currentSticker = sticker;
        this.currentSticker.setInEdit(true);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180 as atan2
     * returns it; pointer 0 at (100,100) and pointer 1 at (0,0) give 45.
     */
    private float rotation(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Opens a flower-style colour wheel that starts at defaultColor. Only the ok button acts: it
     * gives the chosen colour to both the swatch and the draw paint. The paint button later reads
     * the colour back from the swatch's background, so the two must change together.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(this.defaultColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
            public void onColorSelected(int selectedColor) {
            }
        }).setPositiveButton("ok", new ColorPickerClickListener() {
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                ImageEditingActivity.this.drawColorButtonLayout.setBackgroundColor(selectedColor);
                ImageEditingActivity.this.drawView.setPaintColor(selectedColor);
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).build().show();
    }

    /**
     * Measures v at its parent's width with unlimited height, then grows it from 0 to that height.
     * On the final frame it switches to WRAP_CONTENT so later content changes still resize it.
     * Duration is the height in dp plus 300 ms: 300 px at density 2 gives 150 + 300 = 450 ms. The
     * parent must already have a width.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1.0F ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) + 300);
        v.startAnimation(a);
    }

    /**
     * Puts the unselected image back on the button of the adjustment chosen so far. Callers then
     * mark the new button and change currentFilterName, so this call must come before the name
     * changes.
     */
    private void updateFilterButtons() {
        if (this.currentFilterName.equals("Contrast")) {
            this.contrastButton.setBackgroundResource(R.drawable.contrast);
            this.contrastButton.invalidate();
        } else if (this.currentFilterName.equals("Brightness")) {
            this.brightnessButton.setBackgroundResource(R.drawable.brightness);
            this.brightnessButton.invalidate();
        } else if (this.currentFilterName.equals("Saturation")) {
            this.saturationButton.setBackgroundResource(R.drawable.saturation);
            this.saturationButton.invalidate();
        }

    }

    /**
     * The draw view only exists after initViews runs, which happens once the photo has loaded, so
     * earlier calls do nothing.
     */
    private void setDrawViewState(int state) {
        if (this.drawView != null) {
            this.drawView.setViewState(state);
        }

    }

    /**
     * Builds the full-screen text sticker dialog once; the add text button shows it. The font list
     * and the colour bar share one area, and the two tab buttons swap which one is visible and
     * which button shows as selected. fontAdapter must already exist, which is why onCreate calls
     * loadFonts first.
     */
    private void initTextDialog() {
        this.textDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.textDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.textDialog.setCancelable(true);
        this.textDialog.setContentView(R.layout.text_sticker_dialog);
        Button cancelButton = (Button) this.textDialog.findViewById(R.id.btnCloseText);
        Button saveButton = (Button) this.textDialog.findViewById(R.id.btnSaveText);
        final Button fontButton = (Button) this.textDialog.findViewById(R.id.btnChangeFont);
        final Button colorButton = (Button) this.textDialog.findViewById(R.id.btnChangeTextColor);
        Button okButton = (Button) this.textDialog.findViewById(R.id.btnOkText);
        ColorSeekBar colorSeekBar = (ColorSeekBar) this.textDialog.findViewById(R.id.colorText);
        colorSeekBar.setColors(R.array.colors);
        final RecyclerView rcFont = (RecyclerView) this.textDialog.findViewById(R.id.rcfont);
        final LinearLayout textColorPanel = (LinearLayout) this.textDialog.findViewById(R.id.llDrawTextColor);
        LinearLayoutManager fontListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        fontListLayoutManager.setSmoothScrollbarEnabled(true);
        rcFont.setLayoutManager(fontListLayoutManager);
        this.stickerEditText = (EditText) this.textDialog.findViewById(R.id.txtSticker);
        fontButton.setBackgroundResource(R.drawable.font_sel);
        fontButton.invalidate();
        colorButton.setBackgroundResource(R.drawable.paint);
        colorButton.invalidate();
        textColorPanel.setVisibility(View.GONE);
        rcFont.setAdapter(this.fontAdapter);
        rcFont.setVisibility(View.VISIBLE);
        // White is both the default sticker colour and the first colour of the typed text.
        this.textColor = Color.parseColor("#ffffff");
        this.stickerEditText.setTextColor(this.textColor);

        // If the default font cannot be loaded the error is logged and typeface keeps its earlier
        // value, which is null on the first build.
        try {
            this.typeface = Typeface.createFromAsset(this.getAssets(), "font/gigi.ttf");
        } catch (Exception e) {
            Log.e("Font Not Found", "Could not get typeface: " + e.getMessage());
        }

        this.stickerEditText.setTypeface(this.typeface);
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            public void onColorChangeListener(int position, int value, int color) {
                ImageEditingActivity.this.textColor = color;
                ImageEditingActivity.this.stickerEditText.setHintTextColor(color);
                ImageEditingActivity.this.stickerEditText.setTextColor(color);
                ImageEditingActivity.this.stickerEditText.invalidate();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageEditingActivity.this.textDialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With empty text the dialog closes without adding a sticker.
                if (ImageEditingActivity.this.stickerEditText.getText().length() > 0) {
                    // The sticker is drawn on the bb drawable at the text field's current measured
                    // size, so it is made before the dialog is dismissed.
                    ImageEditingActivity.this.stickerBitmap = ImageEditingActivity.this.renderText(ImageEditingActivity.this, R.drawable.bb, "" + ImageEditingActivity.this.stickerEditText.getText());
                    ImageEditingActivity.this.addSticker();
                }

                ImageEditingActivity.this.textDialog.dismiss();
            }
        });
        // Ok only hides the keyboard; the dialog stays open for font and colour changes.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageEditingActivity.this.hideKeyboard(ImageEditingActivity.this.getApplicationContext(), ImageEditingActivity.this.stickerEditText.getWindowToken());
            }
        });
        fontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rcFont.setVisibility(View.VISIBLE);
                textColorPanel.setVisibility(View.GONE);
                colorButton.setBackgroundResource(R.drawable.paint);
                colorButton.invalidate();
                fontButton.setBackgroundResource(R.drawable.font_sel);
                fontButton.invalidate();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rcFont.setVisibility(View.GONE);
                textColorPanel.setVisibility(View.VISIBLE);
                colorButton.setBackgroundResource(R.drawable.paint_sel);
                colorButton.invalidate();
                fontButton.setBackgroundResource(R.drawable.font);
                fontButton.invalidate();
            }
        });
    }

    /**
     * Wraps stickerBitmap in a new StickerView that fills the frame, adds it to both the frame and
     * stickerViews, and puts it into edit mode. The delete callback removes it from both, so the
     * list stays in step with the frame.
     */
    private void addSticker() {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(this.stickerBitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            public void onDelete() {
                ImageEditingActivity.this.stickerViews.remove(sticker);
                ImageEditingActivity.this.editFrame.removeView(sticker);
            }

            // Same switch as setCurrentSticker, written inline: the previous sticker leaves edit
            // mode and the touched one enters it.
            public void onEdit(StickerView view) {
                ImageEditingActivity.this.currentSticker.setInEdit(false);
                ImageEditingActivity.this.currentSticker = view;
                ImageEditingActivity.this.currentSticker.setInEdit(true);
            }

            // Moves the sticker to the end of stickerViews unless it is already last. With
            // stickers A, B, C and A touched, the list becomes B, C, A and selectedStickerIndex
            // becomes 0.
            public void onTop(StickerView view) {
                int position = ImageEditingActivity.this.stickerViews.indexOf(view);
                if (position != ImageEditingActivity.this.stickerViews.size() - 1) {
                    ImageEditingActivity.this.selectedStickerIndex = position;
                    StickerView removedSticker = (StickerView) ImageEditingActivity.this.stickerViews.remove(position);
                    ImageEditingActivity.this.stickerViews.add(ImageEditingActivity.this.stickerViews.size(), removedSticker);
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.editFrame.addView(sticker, params);
        this.stickerViews.add(sticker);
        this.setCurrentSticker(sticker);
    }

    /**
     * Shows the saved adjustments on the photo. postConcat places each new matrix after the
     * earlier ones, so brightness is applied first, then contrast, then saturation. Contrast is
     * divided by 20 in integer maths, so bar values 0 to 19 give no change and 100 gives 5.
     */
    private void applyColorFilter() {
        ColorMatrix brightnessMatrix = this.brightnessMatrix(this.savedBrightness);
        ColorMatrix contrastMatrix = this.contrastMatrix(this.savedContrast / 20);
        ColorMatrix saturationMatrix = this.saturationMatrix(this.savedSaturation);
        ColorMatrix resultMatrix = new ColorMatrix();
        resultMatrix.postConcat(brightnessMatrix);
        resultMatrix.postConcat(contrastMatrix);
        resultMatrix.postConcat(saturationMatrix);
        this.imageView.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
    }

    /**
     * Repaints the overlay from drawPaths alone, so strokes that the draw save button did not copy
     * into it are dropped.
     */
    private void applyDrawPaths() {
        if (this.drawView != null) {
            this.drawView.clear();
            this.drawView.setPathArr(this.drawPaths);
        }

    }

    private synchronized AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Draws text centred on a copy of drawable imageRes, scaled to the sticker text field's
     * measured size. The field must already be laid out; a zero width or height makes
     * createScaledBitmap throw.
     */
    public Bitmap renderText(Context context, int imageRes, String text) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, imageRes);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // A resource bitmap from decodeResource may be immutable, so a mutable copy is made before
        // a Canvas draws on it.
        bitmap = bitmap.copy(bitmapConfig, true);
        bitmap = Bitmap.createScaledBitmap(bitmap, this.stickerEditText.getMeasuredWidth(), this.stickerEditText.getMeasuredHeight(), true);
        Canvas canvas = new Canvas(bitmap);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.textColor);
        paint.setTextSize(this.stickerEditText.getTextSize() * scale);
        paint.setTypeface(this.typeface);
        // StaticLayout wraps the text to the bitmap's width and centres each line. Because the
        // layout is as wide as the bitmap, x is always 0 and only y centres the block vertically;
        // text taller than the bitmap gets a negative y and is cut off at top and bottom.
        int textWidth = bitmap.getWidth();
        StaticLayout textLayout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        int textHeight = textLayout.getHeight();

        float x = (float) ((bitmap.getWidth() - textWidth) / 2);
        float y = (float) ((bitmap.getHeight() - textHeight) / 2);
        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Captures everything drawn in editFrame, including the photo, the strokes and the stickers.
     * It scales the capture to a square of screen width, then passes it to SaveImageTask. The
     * drawing cache is turned off again only after the scaled copy exists.
     */
    public void saveImage() {
        this.editFrame.setDrawingCacheEnabled(true);
        this.savedBitmap = this.editFrame.getDrawingCache();
        this.savedBitmap = Bitmap.createScaledBitmap(this.savedBitmap, AppUtils.getScreenWidth(this.getApplicationContext()), AppUtils.getScreenWidth(this.getApplicationContext()), true);
        this.editFrame.setDrawingCacheEnabled(false);
        (new ImageEditingActivity.SaveImageTask()).execute();
    }

    /**
     * Runs filter pos on originalBitmap every time, so choosing another filter replaces the
     * previous one instead of adding to it. The colour matrix set on imageView still applies on
     * top of the filtered bitmap.
     */
    public void selectFilter(int pos) {
        Log.d("Position", "" + pos);
        this.gpuImage.setFilter(this.filters.get(pos));
        this.gpuImage.setImage(this.originalBitmap);
        this.imageView.setImageBitmap(this.gpuImage.getBitmapWithFilterApplied());
    }

    void scanFile(File photoFile) {
        photoFile.delete();
        AppUtils.scanMediaFile(this, photoFile, "image/*");
        photoFile.delete();
    }

    /**
     * Adds brightness to red, green and blue and leaves alpha unchanged; 40 turns (100,100,100)
     * into (140,140,140), and results are clamped at 255.
     */
    public ColorMatrix brightnessMatrix(int brightness) {
        float bright = brightness;
        return new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, bright, 0.0F, 1.0F, 0.0F, 0.0F, bright, 0.0F, 0.0F, 1.0F, 0.0F, bright, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
    }

    /**
     * Runs once Glide has delivered the photo. It sizes editFrame to a square as wide as the
     * screen and fits the photo into it, then wires every panel, bar and button and builds the
     * draw view. originalBitmap must be set before this runs, because its size is read directly.
     */
    @SuppressLint("NewApi")
    void initViews() {
        this.mainToolbar = this.findViewById(R.id.mainToolbar);
        this.subToolBar = this.findViewById(R.id.subToolBar);
        this.subToolBar.setVisibility(View.GONE);
        this.mainToolbar.setVisibility(View.VISIBLE);
        this.editFrame = this.findViewById(R.id.llimgEdit);
        ViewGroup.LayoutParams params = this.editFrame.getLayoutParams();
        params.width = AppUtils.getScreenWidth(this.getApplicationContext());
        params.height = AppUtils.getScreenWidth(this.getApplicationContext());
        this.editFrame.setLayoutParams(params);
        this.gridLineView = this.findViewById(R.id.grid_line_view);
        this.imageView = this.findViewById(R.id.iv_Photo);
        this.imageView.setOnTouchListener(this);
        if (this.originalBitmap != null) {
            this.imageView.setImageBitmap(this.originalBitmap);
        }

        // Fit the photo into the square editing area, keeping its aspect ratio
        if (this.originalBitmap.getWidth() > this.originalBitmap.getHeight()) {
            // A 4000 x 3000 photo on a screen 1080 px wide gives 1080 x 810; multiplying before
            // dividing keeps the integer result accurate to the pixel.
            this.imageWidth = AppUtils.getScreenWidth(this.getApplicationContext());
            this.imageHeight = this.originalBitmap.getHeight() * AppUtils.getScreenWidth(this.getApplicationContext()) / this.originalBitmap.getWidth();
        } else if (this.originalBitmap.getHeight() > this.originalBitmap.getWidth()) {
            this.imageHeight = AppUtils.getScreenWidth(this.getApplicationContext());
            this.imageWidth = this.originalBitmap.getWidth() * AppUtils.getScreenWidth(this.getApplicationContext()) / this.originalBitmap.getHeight();
        } else {
            this.imageWidth = AppUtils.getScreenWidth(this.getApplicationContext());
            this.imageHeight = AppUtils.getScreenWidth(this.getApplicationContext());
        }

        // For the 1080 x 810 case both scales are 0.27 and the offset is (0, 135), which centres
        // the photo vertically in the square.
        float scaleX = (float) this.imageWidth / (float) this.originalBitmap.getWidth();
        float scaleY = (float) this.imageHeight / (float) this.originalBitmap.getHeight();
        this.imageMatrix.postScale(scaleX, scaleY);
        float x = (AppUtils.getScreenWidth(this.getApplicationContext()) - this.imageWidth) / 2.0F;
        float y = (AppUtils.getScreenWidth(this.getApplicationContext()) - this.imageHeight) / 2.0F;
        this.imageMatrix.postTranslate(x, y);
        this.imageView.setImageMatrix(this.imageMatrix);
        this.imageView.invalidate();
        this.filterRecyclerView = this.findViewById(R.id.rcFilter);
        // Filter thumbnails scroll sideways.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontalLayoutManager.setSmoothScrollbarEnabled(true);
        this.filterRecyclerView.setLayoutManager(horizontalLayoutManager);
        this.adjustmentLabel = this.findViewById(R.id.txtAdjustment);
        this.drawPanel = this.findViewById(R.id.drawPanel);
        this.filterPanel = this.findViewById(R.id.llFilter);
        this.textPanel = this.findViewById(R.id.textPanel);
        this.adjustmentPanel = this.findViewById(R.id.llAdjustment);
        this.drawTextColorPanel = this.findViewById(R.id.llDrawTextColor);
        this.drawPaintPanel = this.findViewById(R.id.llDrawPaint);
        this.editMenuPanel = this.findViewById(R.id.ll_edit_menu);
        this.erasePanel = this.findViewById(R.id.llErase);
        this.drawColorButtonLayout = this.findViewById(R.id.lldrawcolorbtn);
        this.drawColorButtonLayout.setBackgroundColor(Color.RED);
        this.drawColorButtonLayout.setOnClickListener(this);
        // The overlay gets the full screen width and height, not the square frame's size.
        this.initDrawView(AppUtils.getScreenWidth(this.getApplicationContext()), AppUtils.getScreenHeight(this.getApplicationContext()));
        this.adjustmentSeekBar = this.findViewById(R.id.sldAdjustment);
        this.adjustmentSeekBar.setOnSeekBarChangeListener(this);
        this.adjustmentSeekBar.setMax(100);
        this.eraseSeekBar = this.findViewById(R.id.sldErase);
        this.eraseSeekBar.setMax(100);
        // Both stroke bars start at the draw view's colour stroke width; choosing erase later
        // moves the erase bar to the eraser width.
        this.eraseSeekBar.setProgress(this.drawView.getColorStroke());
        this.eraseSeekBar.setOnSeekBarChangeListener(this);
        this.strokeSeekBar = this.findViewById(R.id.sldStrock);
        this.strokeSeekBar.setOnSeekBarChangeListener(this);
        this.strokeSeekBar.setMax(100);
        // setMin exists only from API 26; on older versions the minimum is already 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.adjustmentSeekBar.setMin(0);
            this.eraseSeekBar.setMin(0);
            this.strokeSeekBar.setMin(0);
        }
        this.strokeSeekBar.setProgress(this.drawView.getColorStroke());

        this.saveEditButton = this.findViewById(R.id.btnSaveEdit);
        this.saveEditButton.setOnClickListener(this);
        this.closeEditButton = this.findViewById(R.id.btnCloseEdit);
        this.closeEditButton.setOnClickListener(this);
        this.saveButton = this.findViewById(R.id.btnSave);
        this.saveButton.setOnClickListener(this);
        this.backButton = this.findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        this.drawButton = this.findViewById(R.id.btnDraw);
        this.drawButton.setOnClickListener(this);
        this.adjustmentButton = this.findViewById(R.id.btnAdjustment);
        this.adjustmentButton.setOnClickListener(this);
        this.addFilterButton = this.findViewById(R.id.btnaddfilter);
        this.addFilterButton.setOnClickListener(this);
        this.addTextButton = this.findViewById(R.id.btnAddText);
        this.addTextButton.setOnClickListener(this);
        this.brightnessButton = this.findViewById(R.id.btnBrightness);
        this.brightnessButton.setOnClickListener(this);
        this.colorButton = this.findViewById(R.id.btnColor);
        this.colorButton.setOnClickListener(this);
        // The paint tab starts selected, and contrast starts as the selected adjustment to match
        // the initial currentFilterName.
        this.colorButton.setBackgroundResource(R.drawable.paint_sel);
        this.colorButton.invalidate();
        this.contrastButton = this.findViewById(R.id.btnContrast);
        this.contrastButton.setBackgroundResource(R.drawable.contrast_sel);
        this.contrastButton.setOnClickListener(this);
        this.saturationButton = this.findViewById(R.id.btnSaturation);
        this.saturationButton.setOnClickListener(this);
        this.eraseButton = this.findViewById(R.id.btnErase);
        this.eraseButton.setOnClickListener(this);
        (new ImageEditingActivity.FilterListLoader()).execute();
    }

    /**
     * Scales each channel by c = 1 + contrast around the midpoint 127.5. For contrast 2, c = 3 and
     * the offset is (-1.5 + 0.5) * 255 = -255, so 100 maps to 45 and 170 maps to 255. Contrast 0
     * gives the identity for colour. The alpha row is scaled by c as well.
     */
    public ColorMatrix contrastMatrix(int contrast) {
        float c = 1.0F + (float) contrast;
        float translate = ((-0.5F * c + 0.5F) * 255.0F);
        return new ColorMatrix(new float[]{c, 0.0F, 0.0F, 0.0F, translate, 0.0F, c, 0.0F, 0.0F, translate, 0.0F, 0.0F, c, 0.0F, translate, 0.0F, 0.0F, 0.0F, c, 0.0F});
    }

    /**
     * Fills filters in a fixed order, then loads the shared thumbnail drawable on a background
     * thread and builds filterAdapter once it arrives. Until then filterAdapter is null, and
     * FilterListLoader attaches whatever value it holds at that moment.
     */
    @SuppressLint("StaticFieldLeak")
    void loadFilters() {
        this.filters.add(new FirstFilter(this.getApplicationContext()));
        this.filters.add(new SecondFilter(this.getApplicationContext()));
        this.filters.add(new ThirdFilter(this.getApplicationContext()));
        this.filters.add(new FourthFilter(this.getApplicationContext()));
        this.filters.add(new FifthFilter(this.getApplicationContext()));
        this.filters.add(new SixthFilter(this.getApplicationContext()));
        this.filters.add(new SeventhFilter(this.getApplicationContext()));
        this.filters.add(new EighthFilter(this.getApplicationContext()));
        this.filters.add(new NinthFilter(this.getApplicationContext()));
        this.filters.add(new TenthFilter(this.getApplicationContext()));
        this.filters.add(new EleventhFilter(this.getApplicationContext()));
        this.filters.add(new TwelfthFilter(this.getApplicationContext()));
        this.filters.add(new ThirteenthFilter(this.getApplicationContext()));
        this.filters.add(new FourteenthFilter(this.getApplicationContext()));
        Log.d("filterCount", "" + this.filters.size());

        (new AsyncTask<Void, Void, Void>() {
            // Stays null if Glide's get is interrupted or fails, and the adapter is then built
            // with a null thumbnail.
            Bitmap thumbnail;

            protected Void loadThumbnail(Void... unused) {
                try {
                    // submit(-1, -1) asks for the original size; get blocks until the bitmap is
                    // ready, which is why this runs in doInBackground.
                    this.thumbnail = Glide.with(ImageEditingActivity.instance)
                            .asBitmap()
                            .load(R.drawable.fthumb)
                            .submit(-1, -1)
                            .get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onThumbnailLoaded(Void unused) {
                ImageEditingActivity.this.filterAdapter = new FilterListAdapter(ImageEditingActivity.this.getApplicationContext(), ImageEditingActivity.this.filters, this.thumbnail);
            }

            @Override
            protected Void doInBackground(Void... unused) {
                return loadThumbnail(unused);
            }

            @Override
            protected void onPostExecute(Void unused) {
                onThumbnailLoaded(unused);
            }
        }).execute();
    }

    /**
     * Maps the bar's 0 to 512 onto 0 to 2 by dividing by 256: 0 is greyscale, 256 leaves colours
     * unchanged and 512 doubles saturation.
     */
    public ColorMatrix saturationMatrix(int saturation) {
        ColorMatrix m = new ColorMatrix();
        float s = (float) saturation / 256.0F;
        m.setSaturation(s);
        return m;
    }

    /**
     * Lists the assets/font folder and stores each name with a font/ prefix, ready for
     * Typeface.createFromAsset. If listing throws IOException, the empty array stays and the
     * adapter gets an empty list.
     */
    void loadFonts() {
        String[] assetList = new String[0];
        AssetManager assetManager = this.getAssets();

        try {
            assetList = assetManager.list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < assetList.length; ++i) {
            this.fontPaths.add("font/" + assetList[i]);
        }

        this.fontAdapter = new FontListAdapter(this.getApplicationContext(), this.fontPaths);
    }

    /**
     * Called with an adapter position, which must be a valid index into fontPaths, the list the
     * adapter was built from.
     */
    public void setFont(int position) {
        this.typeface = Typeface.createFromAsset(this.getAssets(), this.fontPaths.get(position));
        this.stickerEditText.setTypeface(this.typeface);
    }

    /**
     * Checked in this order: open text dialog, draw panel, adjustment panel, filter panel. Only
     * when none is open does the activity finish with RESULT_CANCELED.
     */
    public void onBackPressed() {
        if (this.textDialog.isShowing()) {
            this.textDialog.dismiss();
        } else if (this.drawPanel.getVisibility() == View.VISIBLE) {
            this.subToolBar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.setDrawViewState(0);
            this.editMenuPanel.setVisibility(View.VISIBLE);
            this.drawPanel.setVisibility(View.GONE);
            this.applyDrawPaths();
        } else if (this.adjustmentPanel.getVisibility() == View.VISIBLE) {
            this.subToolBar.setVisibility(View.GONE);
            this.mainToolbar.setVisibility(View.VISIBLE);
            this.editMenuPanel.setVisibility(View.VISIBLE);
            this.adjustmentPanel.setVisibility(View.GONE);
            // Leaving adjustment this way shows the saved values again, discarding the live
            // preview and its values.
            this.brightness = this.savedBrightness;
            this.contrast = this.savedContrast;
            this.saturation = this.savedSaturation;
            this.applyColorFilter();
        } else if (this.filterPanel.getVisibility() == View.VISIBLE) {
            this.editMenuPanel.setVisibility(View.VISIBLE);
            this.filterPanel.setVisibility(View.GONE);
            // Closing the filter panel clears its rows; the filter button runs FilterListLoader
            // again when the panel reopens.
            this.filterRecyclerView.removeAllViews();
        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    /**
     * Dispatch runs through two separate chains. The first handles the toolbar and panel buttons
     * and brightness; the second handles paint, contrast, saturation, erase and the colour swatch.
     * This is why the adjustment button can call onClick again with any adjustment button and
     * still reach the right branch. A view matching neither chain does nothing.
     */
    public void onClick(View view) {
        if (view == this.closeEditButton) {
            // Close behaves exactly like the back key, including finishing the activity when no
            // panel is open.
            this.onBackPressed();
        } else {
            if (view == this.saveEditButton) {
                if (this.drawPanel.getVisibility() == View.VISIBLE) {
                    // A new list is filled from the view's paths, so at this point drawPaths is a
                    // different list object from the view's own.
                    if (this.drawView.getPathArr() != null) {
                        Log.d("Drawsave", "saved");
                        this.drawPaths = new ArrayList<>();
                        this.drawPaths.addAll(this.drawView.getPathArr());
                    }

                    this.setDrawViewState(0);
                    this.applyDrawPaths();
                    this.editMenuPanel.setVisibility(View.VISIBLE);
                    this.drawPanel.setVisibility(View.GONE);
                } else if (this.adjustmentPanel.getVisibility() == View.VISIBLE) {
                    this.editMenuPanel.setVisibility(View.VISIBLE);
                    this.adjustmentPanel.setVisibility(View.GONE);
                    // Saving commits the live values, and these become what the back key restores
                    // on the next visit.
                    this.savedBrightness = this.brightness;
                    this.savedContrast = this.contrast;
                    this.savedSaturation = this.saturation;
                    this.applyColorFilter();
                }

                this.subToolBar.setVisibility(View.GONE);
                this.mainToolbar.setVisibility(View.VISIBLE);
            } else if (view == this.saveButton) {
                // The current sticker leaves edit mode before the frame is captured, so the
                // snapshot shows it in its non-edit state.
                if (this.currentSticker != null) {
                    this.currentSticker.setInEdit(false);
                }

                this.saveImage();
            } else if (view == this.backButton) {
                this.setResult(RESULT_CANCELED);
                this.finish();
            } else if (view == this.drawButton) {
                if (this.currentSticker != null) {
                    this.currentSticker.setInEdit(false);
                }

                this.subToolBar.setVisibility(View.VISIBLE);
                this.mainToolbar.setVisibility(View.GONE);
                this.drawing = true;
                // State 1 is used while the draw panel is open; every path that closes the panel
                // sets 0 again.
                this.setDrawViewState(1);
                this.editMenuPanel.setVisibility(View.GONE);
                this.adjustmentPanel.setVisibility(View.GONE);
                this.drawPanel.setVisibility(View.VISIBLE);
            } else if (view == this.adjustmentButton) {
                if (this.currentSticker != null) {
                    this.currentSticker.setInEdit(false);
                }

                this.subToolBar.setVisibility(View.VISIBLE);
                this.mainToolbar.setVisibility(View.GONE);
                this.editMenuPanel.setVisibility(View.GONE);
                this.adjustmentPanel.setVisibility(View.VISIBLE);
                // The bar takes the range and kept value of the labelled adjustment, as its button sets them.
                this.onClick(this.currentFilterName.equals("Brightness") ? this.brightnessButton
                        : this.currentFilterName.equals("Saturation") ? this.saturationButton : this.contrastButton);
                this.drawPanel.setVisibility(View.GONE);
            } else if (view == this.addFilterButton) {
                if (this.currentSticker != null) {
                    this.currentSticker.setInEdit(false);
                }

                this.filterPanel.setVisibility(View.VISIBLE);
                this.editMenuPanel.setVisibility(View.GONE);
                (new ImageEditingActivity.FilterListLoader()).execute();
            } else if (view == this.addTextButton) {
                if (this.currentSticker != null) {
                    this.currentSticker.setInEdit(false);
                }

                // The same dialog is reused, and nothing here clears its text field, so the
                // previous sticker's text and colour are still there.
                this.textDialog.show();
            } else if (view == this.brightnessButton) {
                this.updateFilterButtons();
                // Brightness uses a 0 to 100 range, and the bar starts at the saved value rather
                // than the live one.
                this.brightnessButton.setBackgroundResource(R.drawable.brightness_sel);
                this.currentFilterName = "Brightness";
                this.adjustmentLabel.setText(this.currentFilterName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.adjustmentSeekBar.setMin(0);
                }

                this.adjustmentSeekBar.setMax(100);
                this.adjustmentSeekBar.setProgress(this.savedBrightness);
            }

            // This chain is checked even after a match in the first one, and it is the only place
            // the paint, contrast, saturation and erase buttons are handled.
            if (view == this.colorButton) {
                this.eraseButton.setBackgroundResource(R.drawable.erase);
                this.eraseButton.invalidate();
                this.colorButton.setBackgroundResource(R.drawable.paint_sel);
                this.colorButton.invalidate();
                this.drawPaintPanel.setVisibility(View.VISIBLE);
                this.erasePanel.setVisibility(View.GONE);
                // Back from the eraser: draw again in the swatch's colour.
                this.drawView.setPaintColor(((ColorDrawable) this.drawColorButtonLayout.getBackground()).getColor());
            } else {
                if (view == this.contrastButton) {
                    this.updateFilterButtons();
                    this.contrastButton.setBackgroundResource(R.drawable.contrast_sel);
                    this.contrastButton.invalidate();
                    this.currentFilterName = "Contrast";
                    this.adjustmentLabel.setText(this.currentFilterName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.adjustmentSeekBar.setMin(0);
                    }

                    this.adjustmentSeekBar.setMax(100);
                    this.adjustmentSeekBar.setProgress(this.savedContrast);
                } else if (view == this.saturationButton) {
                    this.updateFilterButtons();
                    this.saturationButton.setBackgroundResource(R.drawable.saturation_sel);
                    this.saturationButton.invalidate();
                    this.currentFilterName = "Saturation";
                    this.adjustmentLabel.setText(this.currentFilterName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.adjustmentSeekBar.setMin(0);
                    }

                    // Only saturation uses 0 to 512, so that 256, the unchanged value, sits in the
                    // middle of the bar.
                    this.adjustmentSeekBar.setMax(512);
                    this.adjustmentSeekBar.setProgress(this.savedSaturation);
                } else if (view == this.eraseButton) {
                    this.eraseButton.setBackgroundResource(R.drawable.erase_sel);
                    this.eraseButton.invalidate();
                    this.colorButton.setBackgroundResource(R.drawable.paint);
                    this.colorButton.invalidate();
                    this.drawPaintPanel.setVisibility(View.GONE);
                    this.erasePanel.setVisibility(View.VISIBLE);
                    // The eraser draws with colour 0, which is fully transparent, at the eraser's
                    // own stroke width.
                    this.drawView.setPaintColor(0);
                    this.eraseSeekBar.setProgress(this.drawView.getEraserStroke());
                    this.drawView.setStroke(this.drawView.getEraserStroke());
                } else if (view == this.drawColorButtonLayout) {
                    this.showColorPicker();
                }

            }
        }
    }

    /**
     * Order matters here. stickerViews and instance are set before anything uses them, and fonts
     * load before the text dialog needs fontAdapter. The progress dialog stays up until
     * BitmapLoadTarget receives the photo and builds the views. Ads are requested last.
     */
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.stickerViews = new ArrayList<>();
        this.setContentView(R.layout.activity_image_editing);
        this.gpuImage = new GPUImage(this);
        instance = this;
        this.loadFonts();
        this.initTextDialog();
        this.loadFilters();
        this.showDialog(0);
        // The cache signature uses the file's last-modified time, so after an edit is saved over
        // the file the old Glide cache entry no longer matches and the new image is loaded.
        RequestOptions requestOptions = (new RequestOptions()).signature(new MediaStoreSignature("", (new File(AppUtils.selectedImages.get(AppUtils.selectedImagePosition).path)).lastModified(), 0));
        Glide.with(this)
                .asBitmap()
                .load(AppUtils.selectedImages.get(AppUtils.selectedImagePosition).path)
                .apply(requestOptions)
                .into(new ImageEditingActivity.BitmapLoadTarget());

        this.nativeAdView = this.findViewById(R.id.ntv);

        // The ad layout must be a UnifiedNativeAdView; each loaded ad is bound into it by
        // populateNativeAd.
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) this.nativeAdView;
        final AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getResources().getString(R.string.NADS));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                ImageEditingActivity.this.populateNativeAd(unifiedNativeAd, adView);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int i) {
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        ImageEditingActivity.this.populateNativeAd(unifiedNativeAd, adView);
                    }
                });
            }
        }).build();
        adLoader.loadAd(this.buildAdRequest());

        AppUtils.loadInterstitialAd(this);
        AppUtils.showInterstitialAd();
    }

    /**
     * Only id 0 builds a dialog: a transparent, non-cancelable spinner. Any other id returns the
     * progressDialog field unchanged. showDialog(0) in onCreate shows it, and removeDialog(0) in
     * BitmapLoadTarget dismisses it.
     */
    protected Dialog onCreateDialog(int dialogIndex) {
        if (dialogIndex == 0) {
            this.progressDialog = new Dialog(this);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setContentView(R.layout.circle_progress_dialog);
        }

        return this.progressDialog;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The erase and stroke bars both set the draw stroke width, and only for moves made by the
     * user, so setProgress calls from code leave the width alone. The adjustment bar changes only
     * the live value of the current adjustment and previews all three; saved values stay untouched
     * until the save button.
     */
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (seekbar == this.eraseSeekBar) {
            if (!fromUser) {
                return;
            }
        } else {
            if (seekbar == this.adjustmentSeekBar) {
                if (fromUser) {
                    if (this.currentFilterName.equals("Contrast")) {
                        this.contrast = progress;
                    } else if (this.currentFilterName.equals("Brightness")) {
                        this.brightness = progress;
                    } else if (this.currentFilterName.equals("Saturation")) {
                        this.saturation = progress;
                    }

                    // Same composition as applyColorFilter, but from the live values; a contrast
                    // of 45 previews as 45 / 20 = 2.
                    ColorMatrix brightnessMatrix = this.brightnessMatrix(this.brightness);
                    ColorMatrix contrastMatrix = this.contrastMatrix(this.contrast / 20);
                    ColorMatrix saturationMatrix = this.saturationMatrix(this.saturation);
                    ColorMatrix resultMatrix = new ColorMatrix();
                    resultMatrix.postConcat(brightnessMatrix);
                    resultMatrix.postConcat(contrastMatrix);
                    resultMatrix.postConcat(saturationMatrix);
                    this.imageView.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
                }

                return;
            }

            if (seekbar != this.strokeSeekBar || !fromUser) {
                return;
            }
        }

        this.drawView.setStroke(progress);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // One finger drags the photo; two fingers zoom and rotate it
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the photo takes edit mode away from the current sticker.
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }

        // The action is masked so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for any pointer
        // index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A first finger records the base matrix and its own position, then shows the grid
                // until the finger lifts.
                this.savedMatrix.set(this.imageMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = DRAG;
                this.touchPoints = null;
                this.gridLineView.setGridVisible(true);
                break;
            case MotionEvent.ACTION_UP:
                this.gridLineView.setGridVisible(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == DRAG) {
                    // Translation is measured from the gesture start on the saved matrix, so a 30
                    // px drag to the right shifts the photo exactly 30 px however many move events
                    // arrive.
                    this.imageMatrix.set(this.savedMatrix);
                    float moveX = event.getX() - this.startPoint.x;
                    float moveY = event.getY() - this.startPoint.y;
                    this.imageMatrix.postTranslate(moveX, moveY);
                } else if (this.touchMode == ZOOM) {
                    float newDistance = this.spacing(event);
                    // Spacing of 10 px or less is ignored, so fingers nearly touching cannot
                    // shrink the photo to almost nothing. Start 200 and new 300 give a scale of
                    // 1.5 about the midpoint.
                    if (newDistance > 10.0F) {
                        this.imageMatrix.set(this.savedMatrix);
                        float scale = newDistance / this.startDistance;
                        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }

                    // Rotation is applied after the scale, by the angle turned since the second
                    // finger went down. Its pivot is the matrix's translation plus half the view
                    // size times the matrix's x scale entry.
                    if (this.touchPoints != null && event.getPointerCount() == 2) {
                        this.rotationAngle = this.rotation(event);
                        float deltaAngle = this.rotationAngle - this.startAngle;
                        float[] matrixValues = new float[9];
                        this.imageMatrix.getValues(matrixValues);
                        float tx = matrixValues[2];
                        float ty = matrixValues[5];
                        float sx = matrixValues[0];
                        float xc = sx * (float) (this.imageView.getWidth() / 2);
                        float yc = sx * (float) (this.imageView.getHeight() / 2);
                        this.imageMatrix.postRotate(deltaAngle, tx + xc, ty + yc);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // ZOOM starts only if the fingers are more than 10 px apart, otherwise the mode
                // stays as it was. touchPoints and startAngle are set either way.
                this.startDistance = this.spacing(event);
                if (this.startDistance > 10.0F) {
                    this.savedMatrix.set(this.imageMatrix);
                    this.calculateMidPoint(this.midPoint, event);
                    this.touchMode = ZOOM;
                }

                this.touchPoints = new float[4];
                this.touchPoints[0] = event.getX(0);
                this.touchPoints[1] = event.getX(1);
                this.touchPoints[2] = event.getY(0);
                this.touchPoints[3] = event.getY(1);
                this.startAngle = this.rotation(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one of several fingers ends both zoom and drag until a new first
                // finger goes down.
                this.touchMode = NONE;
                this.touchPoints = null;
                break;
        }

        // The matrix is reapplied on every event, even when it did not change. Returning true
        // keeps the rest of the gesture's events coming to this listener.
        this.imageView.setImageMatrix(this.imageMatrix);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window regains focus, the ad area is either hidden or animated open again
        // from zero height.
        if (hasFocus) {
            if (!AppUtils.shouldShowAds(this)) {
                this.nativeAdView.setVisibility(View.GONE);
            } else {
                expand(this.nativeAdView);
            }
        }
    }

    /**
     * Does no background work; on the UI thread it clears the filter list and attaches
     * filterAdapter, taking whatever adapter exists when it finishes.
     */
    class FilterListLoader extends AsyncTask<Void, Void, Boolean> {
        protected Boolean loadInBackground(Void... unused) {
            return true;
        }

        protected void onLoaded(Boolean success) {
            super.onPostExecute(success);
            ImageEditingActivity.this.filterRecyclerView.removeAllViews();
            ImageEditingActivity.this.filterRecyclerView.setAdapter(ImageEditingActivity.this.filterAdapter);
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            return loadInBackground(unused);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoaded(success);
        }
    }

    /**
     * Receives the photo on the main thread, closes the progress dialog, and only then builds the
     * editing views, all of which depend on originalBitmap.
     */
    class BitmapLoadTarget extends SimpleTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            ImageEditingActivity.this.originalBitmap = resource;
            ImageEditingActivity.this.removeDialog(0);
            ImageEditingActivity.this.initViews();
        }
    }

    /**
     * Writes savedBitmap in the background to the selected image's own path; onSaved then sets
     * RESULT_OK and finishes the activity.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        String filePath = "";

        protected Void saveInBackground(Void... unused) {
            try {
                // This is the same list entry onCreate loaded the photo from, so the edited image
                // replaces the source file.
                this.filePath = AppUtils.selectedImages.get(AppUtils.selectedImagePosition).path;
                Log.d("Saved file", "" + this.filePath);
                ImageEditingActivity.this.scanFile(new File(this.filePath));
                File saveImageFile = new File(this.filePath);
                // JPEG at quality 100 is written to the edited-images entry at
                // AppUtils.selectedImagePosition, the same index used to load the photo.
                FileOutputStream out = new FileOutputStream(saveImageFile);
                ImageEditingActivity.this.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onSaved(Void unused) {
            super.onPostExecute(unused);
            ImageEditingActivity.this.setResult(RESULT_OK);
            ImageEditingActivity.this.finish();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            return saveInBackground(unused);
        }

        @Override
        protected void onPostExecute(Void unused) {
            onSaved(unused);
        }
    }
}
