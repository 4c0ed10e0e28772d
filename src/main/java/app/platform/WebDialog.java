/*
 * Shows a web page in a translucent modal dialog and reports failure or cancellation to a
 * ResultCallback. onCreate builds the layout: a progress dialog, a dark backdrop, a padded WebView
 * that starts loading at once, and a close button. The layout stays hidden until PageWebViewClient
 * sees the first page finish. The client shows or dismisses the progress dialog on each page
 * event, guarded by the detached flag that the attach and detach hooks keep current. Load errors,
 * SSL errors, the close button and both cancel paths all go through deliverError, which calls the
 * listener at most once. urlInterceptor must be set before onCreate, because the client keeps the
 * value it had at that moment.
 */
package app.platform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrovo.v3x.Logger;

/**
 * Dialog window used to display web pages in modal mode.
 */
public class WebDialog extends Dialog {
    /** Webview result callback interface. */
    public interface ResultCallback {
        /**
         * Called with the result of the dialog.
         *
         * @param values
         *            result values, or null in the error case.
         * @param exception
         *            contains the caused exception if failed. Else null.
         */
        void onResult(Bundle values, Exception exception);
    }

    /** Url redirection result callback interface. */
    public interface UrlInterceptor {
        /**
         * Call if the Url is to be intercepted.
         *
         * @param url
         *            Url to redirect to.
         * @return true if the page should be closed, else false.
         */
        boolean shouldOverride(String url);
    }

    /**
     * Stays invisible until onPageFinished, so the user cannot close the dialog through it while
     * the first page is still loading.
     */
    public ImageView closeButton;
    public FrameLayout container;
    /**
     * Set true by onDetachedFromWindow and cleared on attach. While true, dismiss and the page
     * callbacks leave the window calls alone.
     */
    public boolean detached = false;
    /**
     * Once set, deliverError ignores all later errors, so a dialog reports at most one result.
     * Nothing ever resets it.
     */
    public boolean errorReported = false;
    public ProgressDialog progressDialog;
    /**
     * Receives only errors, always with null values. It is read when delivery happens, so it can
     * be set or changed at any time before that.
     */
    public ResultCallback resultListener;
    /**
     * Read only once, in initWebView during onCreate. Changing it afterwards has no effect on the
     * client.
     */
    public UrlInterceptor urlInterceptor;
    public String url;
    public WebView webView;

    public WebDialog(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.url = url;
    }

    @Override
    public void dismiss() {
        Logger.d("WebDialog", "dismiss");
        if (webView != null) {
            webView.stopLoading();
        }
        if (!detached) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        Logger.d("WebDialog", "onAttachedToWindow");
        // Cleared here so that a dialog attached again dismisses normally.
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("WebDialog", "onCreate");
        // A back press or other cancel reports a "Cancelled" error. Since errorReported is already
        // true after the first report, a second cancel adds nothing.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancelled();
            }
        });
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getContext().getString(ResourceIds.text_please_wait));
        // Cancelling the spinner also closes the dialog behind it, so the user is not left in
        // front of an unfinished page.
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancelled();
                WebDialog.this.dismiss();
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(getContext());
        // The window size must be set before setContentView so the container is laid out at the
        // scaled size.
        configureWindowSize();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        initCloseButton();
        // Pads the web view by half the close icon's width plus one, so the button at the frame's
        // top-left corner overlaps the page's corner. For example, an icon 96 pixels wide gives
        // 49.
        final int margin = closeButton.getDrawable().getIntrinsicWidth() / 2 + 1;
        initWebView(margin);
        // Added after the web view wrapper, so the FrameLayout draws it on top.
        container.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(container);
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.d("WebDialog", "onDetachedFromWindow");
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again each time focus returns, because other windows such as
        // the progress dialog can take focus and the flags have to be restored afterward.
        if (hasFocus) {
            View viewToHide = getWindow().getCurrentFocus();
            if (viewToHide == null) {
                viewToHide = getWindow().getDecorView();
            }
            viewToHide.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void initCloseButton() {
        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                notifyCancelled();
                WebDialog.this.dismiss();
            }
        });
        final Drawable closeIcon = getContext().getResources().getDrawable(DrawableIds.ic_close_white_48dp);
        closeButton.setImageDrawable(closeIcon);
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void notifyCancelled() {
        Throwable cause = new Exception("Cancelled");
        deliverError(cause);
    }

    /**
     * The short screen side sets the width and the long side sets the height, each capped by the
     * real pixel size. At 1600x2560 with density 2, this gives 800x1280. In landscape, 2560x1600
     * gives the same 800x1280.
     */
    private void configureWindowSize() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int smallSide;
        if (metrics.widthPixels < metrics.heightPixels) {
            smallSide = metrics.widthPixels;
        } else {
            smallSide = metrics.heightPixels; // landscape
        }
        int bigSide;
        if (metrics.widthPixels < metrics.heightPixels) {
            bigSide = metrics.heightPixels;
        } else {
            bigSide = metrics.widthPixels; // landscape
        }
        // Full size on small screens, shrinking towards half size on larger ones.
        final int width = Math.min(scaleForDensity(smallSide, metrics.density, 480, 800), metrics.widthPixels);
        final int height = Math.min(scaleForDensity(bigSide, metrics.density, 800, 1280), metrics.heightPixels);
        getWindow().setLayout(width, height);
    }

    /**
     * Turns size into dp, then scales it by 1.0 at or below small, by 0.5 at or above medium, and
     * along a straight line in between. With small 480 and medium 800, 640 dp gives p = 0.5, so
     * mult is 0.75. The result is in pixels and cut down to a whole number.
     */
    private int scaleForDensity(final int size, final float density, final int small, final int medium) {
        final int adj = (int) (size / density);
        double mult;
        if (adj <= small) {
            mult = 1.0;
        } else if (adj >= medium) {
            mult = 0.5;
        } else {
            final double p = (double) (medium - adj) / (double) (medium - small);
            mult = 0.5 * p + 0.5;
        }
        return (int) (mult * size);
    }

    /** Call the resultListener and prevent from being called more than once. */
    private void deliverError(Throwable error) {
        // When no listener is set, the flag stays false, so a later error can still be reported
        // once a listener is present.
        if (resultListener != null && !errorReported) {
            errorReported = true;

            Exception exception;
            // A WebError is passed on as it is. Anything else, such as the "Cancelled" exception,
            // is wrapped, so its message is found through getCause.
            if (error instanceof WebError) {
                exception = (WebError) error;
            } else {
                exception = new Exception(error);
            }
            resultListener.onResult(null, exception);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final int margin) {
        final LinearLayout wrapper = new LinearLayout(getContext());

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client holds the interceptor from this moment. Any one assigned later is never
        // consulted.
        webView.setWebViewClient(new PageWebViewClient(urlInterceptor));
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts before the dialog is shown, and the view stays invisible until
        // onPageFinished reveals it.
        webView.loadUrl(url);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        wrapper.setPadding(margin, margin, margin, margin);
        wrapper.addView(webView);
        // A dark, mostly opaque backdrop shows behind the progress dialog until the first page
        // finishes and clears it.
        container.setBackgroundColor(0xCC000000);
        container.addView(wrapper);
    }

    public class PageWebViewClient extends WebViewClient {
        public final UrlInterceptor interceptor;

        public PageWebViewClient(UrlInterceptor interceptor) {
            this.interceptor = interceptor;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            Logger.d("WebDialog", "onPageFinished");
            super.onPageFinished(view, url);
            // Runs for every finished page, redirects included. The progress dialog is closed each
            // time, and the changes to visibility and background simply repeat.
            if (!isDetached(WebDialog.this)) {
                getProgressDialog(WebDialog.this).dismiss();
            }
            getContainer(WebDialog.this).setBackgroundColor(Color.TRANSPARENT);
            getWebView(WebDialog.this).setVisibility(View.VISIBLE);
            getCloseButton(WebDialog.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            Logger.d("WebDialog", "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // Every page start shows the spinner again, including redirects inside the dialog.
            if (!isDetached(WebDialog.this)) {
                getProgressDialog(WebDialog.this).show();
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The WebError goes out before dismiss. Dismissing does not fire the cancel listener,
            // so no "Cancelled" result follows it.
            sendError(WebDialog.this, new WebError(description, errorCode, failingUrl));
            dismiss();
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            super.onReceivedSslError(view, handler, error);
            // SSL failures carry a null message and the WebViewClient handshake-failure code. The
            // load is cancelled, so the page is never shown.
            sendError(WebDialog.this, new WebError(null, ERROR_FAILED_SSL_HANDSHAKE, null));
            handler.cancel();
            dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("WebDialog", "Redirect URL: " + url);
            boolean override = false;
            if (interceptor != null) {
                override = interceptor.shouldOverride(url);
                if (override) {
                    dismiss();
                }
            }
            return override;
        }
    }

    /**
     * An inner class, so each instance needs an enclosing WebDialog. Its message is the
     * description, which is null for SSL failures.
     */
    public class WebError extends Exception {
        public static final long serialVersionUID = 1L;

        public WebError(String errorMessage, int errorCode, String failingUrl) {
            super(errorMessage);
        }
    }

    /**
     * Reports "Cancelled" through the once-only path without dismissing the dialog.
     */
    public static void cancelDialog(WebDialog dialog) {
        dialog.notifyCancelled();
    }

    /**
     * These static accessors give the inner client and outside callers direct access to the
     * dialog's fields.
     */
    public static ImageView getCloseButton(WebDialog dialog) {
        return dialog.closeButton;
    }

    public static FrameLayout getContainer(WebDialog dialog) {
        return dialog.container;
    }

    public static boolean isDetached(WebDialog dialog) {
        return dialog.detached;
    }

    public static ProgressDialog getProgressDialog(WebDialog dialog) {
        return dialog.progressDialog;
    }

    /**
     * Goes through deliverError, so it is also limited to a single delivery.
     */
    public static void sendError(WebDialog dialog, Throwable error) {
        dialog.deliverError(error);
    }

    public static WebView getWebView(WebDialog dialog) {
        return dialog.webView;
    }
}
