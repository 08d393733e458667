/*
 * Shows one quote at a time from a cursor that the support LoaderManager loads from a content URI
 * built from the category id and quote type in the fragment arguments. Next and back buttons in a
 * companion fragment, horizontal swipes on the text, and menu items all move the cursor with
 * wraparound and redraw through refreshContent. refreshContent also updates the bookmark icon, the
 * subtitle counter and the share intent. cursorPosition is the shared index that survives saved
 * state and reloads. Bookmark toggles and deletions write through the content resolver and then
 * restart the loader. onCreateView must run before onActivityCreated, because loadArguments starts
 * loading only after prefs and the views exist; an empty result sends the user back to the main
 * activity.
 */
package com.briravik.omgfacts.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravik.omgfacts.R;
import com.briravik.omgfacts.activity.OMGQuotesMainActivity;
import com.briravik.omgfacts.config.AppConfig;
import com.briravik.omgfacts.config.InterstitialShower;
import com.briravik.omgfacts.providers.SMSContentProvider;

/**
 * Acts as the loader callbacks for the quote cursor and as the touch listener on contentView that
 * turns swipes into next or back clicks.
 */
public class QuoteViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener {

    /**
     * Opened in onCreateView from the SMS_SHOW_TEXT_PREFS file and holds the textSize key.
     * onActivityCreated and the text size dialog read it, so both rely on onCreateView having run
     * first.
     */
    SharedPreferences prefs;
    String categoryName;
    TextView charCountView;
    protected WindowManager windowManager;
    MenuItem shareMenuItem;
    MenuItem favMenuItem;
    /**
     * Set by onLoadFinished and cleared by onLoaderReset. Its row position is moved by next and
     * back and read by getCurrentText, the bookmark code and delete.
     */
    private Cursor cursor;
    /**
     * Row count of the last loaded cursor, reset to 0 when a load starts or the loader resets. A
     * value of 0 makes the subtitle drop the n/total counter.
     */
    private int cursorCount = 0;

    public static int selectedIndex = 0;
    /**
     * Set to true by prefsChangeListener on any preference change. Being static, it is shared by
     * every instance of this fragment.
     */
    static boolean preferencesChanged = false;
    /**
     * Zero-based index of the shown row. It is seeded from the "position" argument, overridden by
     * saved state, and shown one-based in the subtitle: index 4 of 12 rows reads 5/12.
     */
    int cursorPosition = 0;
    int categoryId = 0;

    private TextView chapterNameView;
    private LinearLayout widgetLayout;
    private TextView categoryView;

    /**
     * Round-tripped through saved state under the key "msg".
     */
    private int msgIndex = 0;
    /**
     * Appended to the content URI. A value of 1 selects the bookmark-only query in onCreateLoader.
     */
    private int quoteType = 0;
    Animation nextAnimation;

    Animation prevAnimation;


    /**
     * The host activity, cast in onAttach. refreshContent calls show on it after each quote is
     * drawn.
     */
    InterstitialShower hostCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement InterstitialShower.
        hostCallback = (InterstitialShower) context;
    }

    /**
     * Reads the navigation arguments, builds contentUri, applies any saved state and then starts
     * or restarts the quote loader. The load callbacks touch the views, so this must run after
     * onCreateView.
     */
    private void loadArguments(Bundle args, Bundle savedState) {
        categoryName = args.getString("cat_name");
        cursorPosition = args.getInt("position");
        quoteType = args.getInt("type");
        // Only the presence of the key matters here; its value is never read.
        if (args.containsKey("isWidget")) {
            Log.w("biblequotes", "in isWidget");
            isWidget = true;
        }
        categoryId = args.getInt("cat_id");
        contentUri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/quote");
        contentUri = Uri.parse(contentUri.toString() + "/" + categoryId + "/" + quoteType);
        Log.w("biblequotes", "cat name = " + contentUri);
        // Saved values take precedence over the arguments, so a recreated fragment returns to the
        // quote it was showing.
        if (savedState != null) {
            msgIndex = savedState.getInt("msg");
            cursorPosition = savedState.getInt("pos");
        }
        // Every load in this fragment uses the single id AppConfig.quoteViewLoaderId.
        final Loader<Cursor> category_loader = getActivity().getSupportLoaderManager().getLoader(AppConfig.quoteViewLoaderId);
        // A live loader is restarted so it queries this fragment's URI with this fragment as the
        // callbacks. A reset loader is re-attached with initLoader and forced to load. With no
        // loader at all, initLoader creates one through onCreateLoader.
        if (category_loader != null) {
            if (!category_loader.isReset()) {
                getActivity().getSupportLoaderManager().restartLoader(AppConfig.quoteViewLoaderId, null, this);
            } else {
                getActivity().getSupportLoaderManager().initLoader(AppConfig.quoteViewLoaderId, null, this).forceLoad();
            }
        } else {
            getActivity().getSupportLoaderManager().initLoader(AppConfig.quoteViewLoaderId, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // loadArguments reads back "msg" and "pos" from saved state, so a recreated view keeps its
        // quote. The category always comes from the arguments bundle.
        outState.putInt("pos", cursorPosition);
        outState.putInt("cat", categoryId);
        outState.putInt("msg", msgIndex);
        super.onSaveInstanceState(outState);
    }

    private boolean isWidget;

    /**
     * Inflates with the activity's inflater. It keeps the favorite item for updateBookmarkUi and
     * gives the share provider an intent built from the text now in contentView; refreshContent
     * replaces that intent whenever the quote changes.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.ascii_edit_menu, menu);
        shareMenuItem = menu.findItem(R.id.share);
        favMenuItem = menu.findItem(R.id.setFav);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.share));
        shareActionProvider.setShareHistoryFileName(
                ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        shareActionProvider.setShareIntent(createShareIntent());
    }

    /**
     * Back, next and favorite reuse the button paths through performClick, so they behave exactly
     * like the on-screen buttons. Back and next rely on the static buttons that
     * TopActionBarFragment sets.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((AppCompatActivity) getActivity()).getSupportFragmentManager().popBackStack();
                break;
            case R.id.back:
                prevButton.performClick();
                break;
            case R.id.next:
                nextButton.performClick();
                break;
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(getCurrentText());
                Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.setFav:
                favButton.performClick();
                break;
            case R.id.success:
                // Launches the other app's component only if its package is installed. A
                // SecurityException on start leads to the upgrade prompt; a missing package leads
                // to the install prompt.
                if (isPackageInstalled(getString(R.string.component_scheduler_motivational))) {
                    Intent i = new Intent(Intent.ACTION_MAIN, null);
                    i.setComponent(new ComponentName(getString(R.string.component_scheduler_motivational),
                            getString(R.string.component_class_scheduler_motivational)));
                    i.setAction(getString(R.string.sms_motivational_action));
                    i.addCategory(getString(R.string.sms_motivational_category));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(i);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        showInstallDialog("Motivational Quotes", "Upgrade Motivational Quotes!",
                                getString(R.string.market_motivationalquotes));
                    }
                } else {
                    showInstallDialog("Motivational Quotes", "Install Motivational Quotes!",
                            getString(R.string.market_motivationalquotes));
                }
                break;
            case R.id.textSize:
                showTextSizeDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private AlertDialog textSizeDialog;

    /**
     * The seek bar holds an offset from 20: a stored size of 26 sets progress 6, and progress 10
     * saves 30. OK stores the size and applies it to contentView; moving the bar only previews the
     * size on the dialog's label.
     */
    private void showTextSizeDialog() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View layout = inflater.inflate(R.layout.sms_text_size_seek_bar,
                (ViewGroup) getActivity().findViewById(R.id.seekbar_parent));
        textSizeDialog = new AlertDialog.Builder(getActivity()).setView(layout).setTitle("Choose text size!").create();
        textSizeDialog.show();
        final Button yourDialogOKBtn = (Button) layout.findViewById(R.id.your_dialog_button);
        final TextView textSizeView = (TextView) layout.findViewById(R.id.textSizeView);
        int textSize = prefs.getInt("textSize", 20);

        // A negative stored size falls back to the default of 20.
        if (textSize < 0) {
            textSize = 20;
        }

        textSizeView.setText("Text Size is: " + textSize);
        textSizeView.setTextSize(textSize);
        final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.your_dialog_seekbar);
        // Converts the stored size into the bar's offset.
        textSize = textSize - 20;
        seekbar.setProgress(textSize);
        yourDialogOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously and, when the value changes, fires the registered
                // prefsChangeListener.
                prefs.edit().putInt("textSize", seekbar.getProgress() + 20).commit();
                QuoteViewFragment.this.contentView.setTextSize(seekbar.getProgress() + 20);
                if (textSizeDialog != null && textSizeDialog.isShowing()) {
                    textSizeDialog.dismiss();
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This is a preview only; nothing is saved until OK is pressed.
                textSizeView.setText("Text Size is: " + (progress + 20));
                textSizeView.setTextSize(progress + 20);
            }
        });
    }

    /**
     * Yes opens the given market URI with ACTION_VIEW and shows a toast if no activity can handle
     * it. No simply closes the dialog.
     */
    private void showInstallDialog(String category_name, String message, final String market) {
        new AlertDialog.Builder(getActivity()).setTitle(category_name)
                .setIcon(getResources().getDrawable(R.drawable.sms_scheduler)).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(market));
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(getActivity(), "Is Android Play Store Installed?", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                }).show();
    }

    // Call to update the share intent
    private Intent createShareIntent() {
        // Reads the displayed text rather than the cursor, so it needs contentView to be set.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (contentView.getText() != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, contentView.getText().toString());
        }
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    /**
     * Runs after onCreateView, so prefs and the views exist before loadArguments starts the loader
     * and before the listener is registered. Retaining the instance keeps fields such as
     * cursorPosition and cursor across configuration changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        loadArguments(getArguments(), savedInstanceState);

        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(categoryName);

        setHasOptionsMenu(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Widget mode shows the layout whose category label getCurrentText fills in.
        if (isWidget) {
            widgetLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // If a cursor with rows is already held, for example by a retained instance returning to
        // the foreground, it is redrawn without waiting for a new load.
        if (cursor != null && cursor.getCount() > 0) {
            refreshContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Kept in a field so the registered listener stays reachable for as long as the fragment
     * exists.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The companion fragment owns the next, back, share and copy buttons. They route clicks to
        // this fragment's buttonClickListener and are stored in static fields once its view is
        // created.
        TopActionBarFragment topActionBarFragment = new TopActionBarFragment();
        topActionBarFragment.setClickListener(buttonClickListener);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.bottomBarFragmentLayout,
                topActionBarFragment, "bottomBarFragmentLayout").commit();

        View view = inflater.inflate(R.layout.sms_new_item, container, false);
        charCountView = ((TextView) view.findViewById(R.id.nbOfChars));
        chapterNameView = ((TextView) view.findViewById(R.id.chapterName));

        prefs = getActivity().getSharedPreferences("SMS_SHOW_TEXT_PREFS", Context.MODE_PRIVATE);

        int color = getResources().getColor(R.color.content_show_text_color);
        contentView = (TextView) view.findViewById(R.id.content_new_sms_item);
        contentView.setTextColor(color);
        charCountView.setVisibility(View.GONE);
        chapterNameView.setTextColor(color);
        categoryView = (TextView) view.findViewById(R.id.content_new_sms_item_category);
        widgetLayout = (LinearLayout) view.findViewById(R.id.contentLayoutForWidget);
        nextAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_right_to_left);
        prevAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_left_to_right);
        // Reset before starting so the entry animation plays from its beginning.
        nextAnimation.reset();
        contentView.clearAnimation();
        contentView.startAnimation(nextAnimation);

        // The default of 20 matches the base size that the seek bar offsets from.
        int textSize = prefs.getInt("textSize", 20);
        contentView.setTextSize(textSize);

        prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                QuoteViewFragment.preferencesChanged = true;
            }
        };

        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Lets long quotes scroll; next and back scroll the view back to the top.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        favButton = (Button) view.findViewById(R.id.favList);
        favButton.setOnClickListener(buttonClickListener);
        itemParentLayout = (LinearLayout) view.findViewById(R.id.sms_item_parent_layout);
        // Touches feed swipe detection in onTouch. onTouch returns false, so the view's own
        // handling, including the long press for the context menu, still runs.
        contentView.setOnTouchListener(this);
        registerForContextMenu(contentView);
        return view;
    }

    /**
     * Needs the cursor on a valid row. It reads Bookmark to choose the active or inactive drawable
     * for both the button and the menu item, then sets the subtitle, for example "Name 3/10".
     */
    private void updateBookmarkUi(TextView charCountView) {

        if (favButton != null) {
            if (cursor.getInt(cursor.getColumnIndex("Bookmark")) == 1) {
                favButton.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.bookmark_active));
                if (favMenuItem != null) {
                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_active));
                }
            } else {
                favButton.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.bookmark_inactive));
                if (favMenuItem != null) {
                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_inactive));
                }
            }
        }
        if (cursorCount != 0) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(categoryName + " " + (cursorPosition + 1) + "/" + cursorCount);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(categoryName);
        }
    }

    /**
     * Moves the cursor to cursorPosition and returns that row's Description. If the row no longer
     * exists, for example after a delete shortened the list, it falls back to the first row and
     * resets cursorPosition to 0. Returns an empty string when there is no cursor or no rows. In
     * widget mode it also sets the title and category label from the row.
     */
    private String getCurrentText() {
        String currentText = "";
        if (cursor != null) {
            if (cursor.moveToPosition(cursorPosition)) {
                if (isWidget) {
                    categoryName = cursor.getString(cursor
                            .getColumnIndex("Category"));
                    ((AppCompatActivity) getActivity()).
                            getSupportActionBar().setTitle(categoryName);
                    categoryView.setText("¤" + categoryName + "¤");
                }
                if (msgIndex == 0) {
                    currentText = cursor.getString(cursor.getColumnIndex("Description"));
                } else {
                    currentText = cursor.getString(cursor.getColumnIndex("Description"));
                }
            } else if (cursor != null && cursor.moveToFirst()) {
                cursorPosition = cursor.getPosition();
                if (isWidget) {
                    categoryName = cursor.getString(cursor.
                            getColumnIndex("Category"));
                    ((AppCompatActivity) getActivity()).
                            getSupportActionBar().setTitle(categoryName);
                    categoryView.setText("¤" + categoryName + "¤");
                }
                if (msgIndex == 0) {
                    currentText = cursor.getString(cursor.
                            getColumnIndex("Description"));
                } else {
                    currentText = cursor.getString(cursor.
                            getColumnIndex("Description"));
                }
            }
        }
        return currentText;
    }

    /**
     * NameNotFoundException is the only outcome mapped to false.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private void shareText(String currentText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, currentText);
        startActivity(Intent.createChooser(intent, getResources().
                getString(R.string.share_header)));
    }

    /**
     * Puts the text in the sms_body extra with the MMS/SMS directory type and wraps it in a
     * chooser titled by share_header.
     */
    private void shareViaSms(String currentText) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", currentText);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(Intent.createChooser(intent, getResources().
                getString(R.string.share_header)));
    }

    /**
     * Item ids 0, 1 and 2 are the ids that onContextItemSelected dispatches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Message Options");
        menu.add(0, 0, 0, "Share");
        menu.add(0, 1, 1, "Copy message text");
        menu.add(0, 2, 1, "Delete message");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 0:
                    String msg = getCurrentText();
                    shareViaSms(msg);
                    break;
                case 1:
                    String currentText = getCurrentText();
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(currentText);
                    Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Deletes the row at the cursor's current position through the smspost URI,
                    // with the id in both the path and the selection.
                    int idColumnIndex = cursor.getColumnIndex("_id");
                    int selectedMsgIndex = cursor.getInt(idColumnIndex);
                    Uri deleteUri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/smspost/" + selectedMsgIndex);
                    int deletedRows = getActivity().getContentResolver().
                            delete(deleteUri, "_id=" + selectedMsgIndex, null);
                    if (deletedRows > 0) {
                        Toast.makeText(getActivity(), "Deleted!", Toast.LENGTH_SHORT).show();
                        // Steps back one row so the earlier quote shows after the reload. Row 0
                        // stays at 0, and getCurrentText falls back to the first row if the index
                        // is past the end.
                        cursorPosition = cursor.getPosition();
                        if (cursorPosition > 0) {
                            cursorPosition--;
                        }
                        getActivity().getSupportLoaderManager().restartLoader(AppConfig.quoteViewLoaderId, null, this);
                    }
                    break;
                default:
                    break;
            }
        } catch (CursorIndexOutOfBoundsException cex) {
            Toast.makeText(getActivity(), "Something bad happened! Restarting!", Toast.LENGTH_SHORT).show();
        }
        return super.onContextItemSelected(item);

    }

    /**
     * Recorded on ACTION_DOWN and compared against the position on ACTION_UP.
     */
    private float touchStartX;
    private float touchStartY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x;
        float y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x = event.getX();
                y = event.getY();

                // Only a mostly horizontal move counts. A touch from (100,50) to (300,80) has dx
                // 200 > dy 30 and moves right, so it shows the previous quote.
                if (Math.abs(touchStartX - x) > Math.abs(touchStartY - y)) {
                    if (touchStartX < x) {
                        // Left to right
                        prevButton.performClick();
                    }
                    if (touchStartX > x) {
                        // Right to left
                        nextButton.performClick();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed for the view's scrolling and long press.
        return false;
    }


    /**
     * Shared by this fragment's favorite button and the companion fragment's buttons; it
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next:
                    try {
                        // Wraps around, so going past the last row lands on the first. The catch
                        // covers a null cursor before the first load finishes.
                        if (!cursor.moveToNext()) {
                            cursor.moveToFirst();
                        }
                        cursorPosition = cursor.getPosition();
                        contentView.scrollTo(0, 0);
                        refreshContent();
                        nextAnimation.reset();
                        contentView.clearAnimation();
                        contentView.startAnimation(nextAnimation);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;


                case R.id.back:
                    try {
                        // Wraps the other way: going before the first row lands on the last.
                        if (!cursor.moveToPrevious()) {
                            cursor.moveToLast();
                        }
                        cursorPosition = cursor.getPosition();
                        contentView.scrollTo(0, 0);
                        prevAnimation.reset();
                        contentView.clearAnimation();
                        contentView.startAnimation(prevAnimation);
                        refreshContent();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.content_new_sms_item:
                    break;

                case R.id.share:
                    shareText(getCurrentText());
                    break;

                case R.id.favList:
                    if (cursor != null) {
                        // A position of -1 means the cursor sits before the first row, so it is
                        // re-seated on the shown quote before its Bookmark is read.
                        if (cursor.getPosition() == -1) {
                            cursor.moveToPosition(cursorPosition);
                        }

                        if (AppConfig.debugEnabled) {
                            Toast.makeText(getActivity(), "position of cursor = "
                                    + cursorPosition, Toast.LENGTH_SHORT).show();
                        }
                        // Toggles the value: 0 becomes 1, and any other value becomes 0.
                        int newBookmarkStatus = cursor.getInt(cursor.getColumnIndex("Bookmark")) == 0 ? 1 : 0;
                        // The icons change only when the provider reports at least one updated
                        // row.
                        if (updateBookmark(newBookmarkStatus) > 0) {
                            if (newBookmarkStatus == 1) {
                                Toast.makeText(getActivity(), "Favorite Set!!", Toast.LENGTH_SHORT).show();
                                favButton.setBackgroundDrawable(getResources().
                                        getDrawable(R.drawable.bookmark_active));
                                if (favMenuItem != null) {
                                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_active));
                                }
                            } else {
                                Toast.makeText(getActivity(), "Removed from Favorites!", Toast.LENGTH_SHORT).show();
                                favButton.setBackgroundDrawable(getResources().
                                        getDrawable(R.drawable.bookmark_inactive));
                                if (favMenuItem != null) {
                                    favMenuItem.setIcon(getResources().getDrawable(R.drawable.bookmark_inactive));
                                }
                            }
                        }

                        // Reloads so the cursor reflects the new Bookmark value. In bookmark mode,
                        // an unbookmarked row drops out of the list.
                        getActivity().getSupportLoaderManager().restartLoader(AppConfig.quoteViewLoaderId, null, QuoteViewFragment.this);
                    }
                    break;

                // Any other id, including the copy button, copies the current text to the
                // clipboard.
                default:
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(getCurrentText());
                    Toast.makeText(getActivity(), "Copied!", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Writes the Bookmark value for the row under the cursor through contentUri with an _id
     * selection and returns the provider's updated row count. Any exception is logged and yields
     * 0.
     */
    public int updateBookmark(Integer i) {
        int updatedRowCount = 0;
        try {

            ContentValues contentValue = new ContentValues();
            int idColumnIndex;

            idColumnIndex = cursor.getColumnIndex("_id");

            int selectedMsgIndex = cursor.getInt(idColumnIndex);

            contentValue.put("Bookmark", i);
            updatedRowCount = getActivity().getContentResolver().update(contentUri, contentValue,
                    "_id=" + selectedMsgIndex, null);
        } catch (Exception e) {
            Log.d("biblequotes", "sendSmsHandler handler " + e.getMessage());
        }
        return updatedRowCount;

    }

    /**
     * Picks one of three queries: type 1 asks for the category's bookmarked rows, widget mode
     * queries the books_category URI, and otherwise the category URI is queried with
     * quoteProjection. The user-visible hint is cleared here and set again in onLoadFinished.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        setUserVisibleHint(false);
        cursorCount = 0;
        Loader<Cursor> loader;
        Log.w("biblequotes", "show uri->" + contentUri);
        if (quoteType == 1) {
            Log.w("biblequotes", "category_Uri for bookmark = " + contentUri + " for cat name = " + categoryName);
            // categoryId is an int, so the selection reads, for example, Bookmark=1 and Category =
            // 3.
            loader = new CursorLoader(getActivity(),
                    contentUri, null, "Bookmark=1 and Category = " + categoryId, null,
                    null);
        } else if (isWidget) {
            if (AppConfig.debugEnabled) {
                Log.w("biblequotes", "in isWidget");
            }
            Uri category_Uri = Uri.parse("content://com.briravik.omgfacts.providers.smscontentprovider/books_category");
            loader = new CursorLoader(getActivity(),
                    category_Uri, null, null, null,
                    null);
        } else {
            loader = new CursorLoader(getActivity(),
                    contentUri, SMSContentProvider.quoteProjection, null, null,
                    null);
        }
        return loader;
    }

    /**
     * Replaces the cursor, which the loader owns and closes. With rows it redraws and sets the
     * favorite icon; with none it posts message 2 to finishHandler, which returns to the main
     * activity.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setUserVisibleHint(true);
        cursor = data;
        cursorCount = cursor.getCount();
        if (cursorCount > 0) {
            refreshContent();
            // refreshContent left the cursor on the shown row, so this reads that row's Bookmark
            // value.
            if (cursor.getInt(cursor.getColumnIndex("Bookmark")) == 1) {
                favButton.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.bookmark_active));
            } else {
                favButton.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.bookmark_inactive));
            }
        } else {
            finishHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Order matters: getCurrentText positions the cursor before updateBookmarkUi reads from it,
     * and the share intent is built from the text just set.
     */
    private void refreshContent() {
        contentView.setText(getCurrentText());
        updateBookmarkUi(charCountView);
        // The first load can finish before the options menu that creates the provider.
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
        // Each redraw, including every next or back, calls show on the host activity.
        hostCallback.show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to release this cursor, so the reference is dropped along with its
        // count.
        cursor = null;
        cursorCount = 0;
    }

    /**
     * These static buttons are set by TopActionBarFragment.onViewCreated, so they are shared
     * across instances and stay null until that fragment's view exists. The performClick callers
     * need them to be set.
     */
    static Button shareButton;
    static Button copyButton;
    static Button nextButton;
    static Button prevButton;
    public Button favButton;
    private LinearLayout itemParentLayout;

    public TextView contentView;

    /**
     * Posting through the handler defers leaving until after onLoadFinished returns. Message 2
     * starts the main activity with CLEAR_TOP and finishes this one.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                startActivity(new Intent(getActivity(),
                        OMGQuotesMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                getActivity().finish();

            }
        }
    };
    Uri contentUri;
    /**
     * Static; it is set in onCreateOptionsMenu and null before that, which refreshContent checks
     * for.
     */
    static ShareActionProvider shareActionProvider;

    /**
     * Holds a click listener that must be set before its view is created, because onViewCreated
     * attaches it to every button.
     */
    public static class TopActionBarFragment extends Fragment {

        private View.OnClickListener clickListener;

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return inflater.inflate(R.layout.showsms_top_actionbar, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Publishes its buttons into the outer class's static fields, so the outer fragment's
            // menu and swipe handlers can click them.
            shareButton = (Button) view.findViewById(R.id.share);
            shareButton.setOnClickListener(clickListener);

            nextButton = (Button) view.findViewById(R.id.next);
            nextButton.setOnClickListener(clickListener);

            prevButton = (Button) view.findViewById(R.id.back);
            prevButton.setOnClickListener(clickListener);

            copyButton = (Button) view.findViewById(R.id.copy);
            copyButton.setOnClickListener(clickListener);

        }
    }
}
