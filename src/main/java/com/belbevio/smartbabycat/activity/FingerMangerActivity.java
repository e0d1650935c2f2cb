/*
 * Shows ten finger slots read from the device over Bluetooth LE and lets the user add a record to
 * an empty slot or open a filled slot's details once an authorization broadcast arrives. On each
 * connected resume, scanLeDevice sends a count query, empties the application's finger list and
 * the ten record fields, then after 5000 ms paints every row from the list by position. The
 * receiver handles the query's reply by starting a background thread that sends ten page commands,
 * each framed by sendCommand and written in chunks of at most 20 bytes. Tapping a filled row
 * slides it left to reveal its button or right to hide it. The button and the add dialog each show
 * a progress dialog that waits for a FIRSTFINGER broadcast, which the receiver turns into
 * enterDetail or enterAdd. Row state lives in parallel fields: a record name, a revealed flag, and
 * the shared selectors chooseIndex, type and typeDetail.
 */
package com.belbevio.smartbabycat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.BluetoothLeService;
import com.belbevio.smartbabycat.MainActivity;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.bean.FingerBean;
import com.belbevio.smartbabycat.progressbar.BaseProgressDialog;
import com.belbevio.smartbabycat.progressbar.ProgressDialog;
import com.belbevio.smartbabycat.utils.ActivityCollector;
import com.belbevio.smartbabycat.utils.Constant;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.List;

/**
 * Acts as the click listener for the back button, all ten rows and their ten buttons, and onClick
 * dispatches on view id. Its receiver is registered in onCreate and unregistered in onDestroy, so
 * broadcasts reach it for as long as the activity exists, not only while it is visible.
 */
public class FingerMangerActivity extends AutoLayoutActivity implements View.OnClickListener {
    private final String TAG = "FingerMangerActivity";
    /**
     * Row containers for slots 1 to 10; each one is clicked to add or to slide, is the view the
     * slide animations run on, and turns titleblue when its slot holds a record.
     */
    private RelativeLayout fingerfirst, fingerseventh, fingerfifth, fingerfourth, fingereighth, fingertenth, fingerninth, fingersixth, fingerthird, fingersecond;
    /**
     * Name label of slot 1; slots 2 to 10 use the fingerXname fields, so code for the first row
     * refers to this field instead.
     */
    private TextView fingername;
    /**
     * Caption views per slot (fingerXTv), recoloured white or black with the slot state, plus the
     * name labels of slots 2 to 10, which show the record name or the add text.
     */
    private TextView fingerfirstTv, fingersecondTv, fingerthirdTv, fingerfourthTv, fingerfifthTv, fingersixthTv, fingerseventhTv, fingereighthTv, fingerninthTv, fingertenthTv, fingersecondname, fingerthirdname, fingerfourthname, fingerfifthname, fingersixthname, fingerseventhname, fingereighthname, fingerninthname, fingertenthname;
    /**
     * Per-slot buttons, hidden in UiInit and made visible only when a left slide ends for the row
     * chosen at that moment; tapping one asks for authorization before opening details.
     */
    private Button fingerfirstbt, fingersecondbt, fingerthirdbt, fingerfourthbt, fingerfifthbt, fingersixthbt, fingerseventhbt, fingereighthbt, fingerninthbt, fingertenthbt;
    /**
     * Inner layouts of each row, recoloured together with the row container when the slot is
     * filled or empty.
     */
    private RelativeLayout firstrl, secondrl, thirdrl, fourthrl, fifthrl, sixthrl, seventhrl, eighthrl, ninthrl, tenthrl;
    /**
     * Arrow images whose drawable switches between next for a filled slot and nextpress for an
     * empty one.
     */
    private ImageView nextfirstImg, nextsecondImg, nextthirdImg, nextfourthImg, nextfifthImg, nextsixthImg, nextseventhImg, nexteighthImg, nextninthImg, nexttenthImg;
    /**
     * Non-cancelable progress dialog shown during the 5-second wait in scanLeDevice.
     */
    private BaseProgressDialog hud;
    /**
     * Progress dialog created anew on each add request for slots 2 to 10; enterAdd goes on only
     * while it is still showing, so dismissing it abandons the add.
     */
    private BaseProgressDialog hud2;
    /**
     * Progress dialog shown by every row button while it waits for the authorization broadcast;
     * enterDetail acts only while it is showing.
     */
    private BaseProgressDialog hud3;
    /**
     * isChoose is false while a slide animation runs, so row taps are ignored until the slide
     * ends; each other flag records whether that slot's button is currently revealed, and onResume
     * clears them all.
     */
    private boolean isChoose, fifthIndex, firstIndex, secondIndex, thirdIndex, fourthIndex, sixthIndex, seventhIndex, eighthIndex, ninthIndex, tenthIndex;
    private Animation itemAnimationRight;
    private Animation itemAnimationLeft;
    /**
     * chooseIndex names the row the slide listeners act on (1 to 10, 0 before any row tap), type
     * the slot an add dialog was opened for, and typeDetail the slot whose button was pressed
     * last.
     */
    private int chooseIndex, type, typeDetail;
    /**
     * Main-thread handler that runs the delayed reload; its queue is emptied at the start of each
     * reload and on destroy.
     */
    private Handler mHandler;
    private boolean isReLoad;
    /**
     * Name field of the most recent add dialog; enterAdd reads it after the dialog has been
     * dismissed, so the reference must outlive the dialog.
     */
    private EditText nameed;
    private AlertDialog alertDialog;

    /**
     * Name of the record at each position 1 to 10, or null for an empty slot; in onClick, null
     * decides that a tap opens the add dialog instead of sliding the row.
     */
    private String firstRecord, secondRecord, thirdRecord, fourthRecord, fifthRecord, sixthRecord, seventhRecord, eighthRecord, ninthRecord, tenthRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏  去掉title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set after the no-title feature and the fullscreen flag because Android
        // rejects a window feature request once content has been set.
        setContentView(R.layout.activity_fingermanger);
        // Registered with ActivityCollector here and removed in onDestroy, so the two calls must
        // stay paired.
        ActivityCollector.addActivity(this);
        mHandler = new Handler();
        // Views are bound before the receiver is registered, because the receiver's handlers reach
        // enterDetail and enterAdd, which touch those views.
        UiInit();
        // From API 33 the registration can carry RECEIVER_NOT_EXPORTED, which limits delivery to
        // broadcasts from this app; older levels use the overload without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, makeFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, makeFilter());
        }
        // Zero matches none of enterDetail's branches; a row button sets a value from 1 to 10
        // before it shows hud3.
        typeDetail = 0;
        // Created once and reused by every row button; its label asks the relevant authorizer to
        // authorize.
        hud3 = new ProgressDialog(this).setLabel("请相关授权人授权....");
    }

    /**
     * Runs on every return to this screen, including the first one after onCreate, and reloads the
     * slots only when the service reports a connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The success flag is set true before the reload so that the check at the end of the
        // delayed runnable repeats the scan only if something clears the flag during the wait.
        BluetoothApplication.getInstance().setIsFlashSuccess(true);

        // When the service is not connected nothing is reloaded or reset, and the rows keep
        // whatever they showed before.
        if (BluetoothApplication.getInstance().getBluetoothLeService().getmConnected()) {
            isReLoad = true;
            // Starts the delayed reload; the lines after it reset the slide state so that every
            // filled row's next tap slides left.
            scanLeDevice();
            isChoose = true;
            // Marks this screen as the current one in ActivityCollector, but only on a connected
            // resume.
            ActivityCollector.setCurrentActivity(this);
            ActivityCollector.setmCurrentClass(FingerMangerActivity.class);
            firstIndex = false;
            secondIndex = false;
            thirdIndex = false;
            fourthIndex = false;
            fifthIndex = false;
            sixthIndex = false;
            seventhIndex = false;
            eighthIndex = false;
            ninthIndex = false;
            tenthIndex = false;

        }

    }

    /**
     * Binds the back button and, for each of the ten rows, its container, button, name label,
     * caption, arrow and inner layout, then loads both slide animations and attaches the listeners
     * that drive the row state.
     */
    private void UiInit() {
        ImageButton backIv = (ImageButton) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);

        // Made non-cancelable so the user cannot close it before the 5-second runnable does.
        hud = new ProgressDialog(this);
        hud.setCancelable(false);

        fingerfirst = (RelativeLayout) findViewById(R.id.fingerfirst);
        fingerfirst.setOnClickListener(this);
        fingerfirstbt = (Button) findViewById(R.id.fingerfirstbt);
        fingerfirstbt.setOnClickListener(this);
        // Buttons start hidden; only the end of a left slide makes one visible.
        fingerfirstbt.setVisibility(View.GONE);
        // Slot 1 has no fingerfirstname view, so this label plays that role.
        fingername = (TextView) findViewById(R.id.fingername);

        fingerfirstTv = (TextView) findViewById(R.id.fingerfirstTv);
        nextfirstImg = (ImageView) findViewById(R.id.nextfirstImg);
        firstrl = (RelativeLayout) findViewById(R.id.firstrl);

        fingersecond = (RelativeLayout) findViewById(R.id.fingersecond);
        fingersecond.setOnClickListener(this);
        fingersecondbt = (Button) findViewById(R.id.fingersecondbt);
        fingersecondbt.setOnClickListener(this);
        fingersecondbt.setVisibility(View.GONE);
        fingersecondname = (TextView) findViewById(R.id.fingersecondname);
        fingersecondTv = (TextView) findViewById(R.id.fingersecondTv);
        nextsecondImg = (ImageView) findViewById(R.id.nextsecondImg);
        secondrl = (RelativeLayout) findViewById(R.id.secondrl);


        fingerthird = (RelativeLayout) findViewById(R.id.fingerthird);
        fingerthird.setOnClickListener(this);
        fingerthirdbt = (Button) findViewById(R.id.fingerthirdbt);
        fingerthirdbt.setOnClickListener(this);
        fingerthirdbt.setVisibility(View.GONE);
        fingerthirdname = (TextView) findViewById(R.id.fingerthirdname);
        fingerthirdTv = (TextView) findViewById(R.id.fingerthirdTv);
        nextthirdImg = (ImageView) findViewById(R.id.nextthirdImg);
        thirdrl = (RelativeLayout) findViewById(R.id.thirdrl);


        fingerfourth = (RelativeLayout) findViewById(R.id.fingerfourth);
        fingerfourth.setOnClickListener(this);
        fingerfourthbt = (Button) findViewById(R.id.fingerfourthbt);
        fingerfourthbt.setOnClickListener(this);
        fingerfourthbt.setVisibility(View.GONE);
        fingerfourthname = (TextView) findViewById(R.id.fingerfourthname);
        fingerfourthTv = (TextView) findViewById(R.id.fingerfourthTv);
        nextfourthImg = (ImageView) findViewById(R.id.nextfourthImg);
        fourthrl = (RelativeLayout) findViewById(R.id.fourthrl);

        fingerfifth = (RelativeLayout) findViewById(R.id.fingerfifth);
        fingerfifth.setOnClickListener(this);
        fingerfifthbt = (Button) findViewById(R.id.fingerfifthbt);
        fingerfifthbt.setOnClickListener(this);
        fingerfifthbt.setVisibility(View.GONE);
        fingerfifthname = (TextView) findViewById(R.id.fingerfifthname);
        fingerfifthTv = (TextView) findViewById(R.id.fingerfifthTv);
        nextfifthImg = (ImageView) findViewById(R.id.nextfifthImg);
        fifthrl = (RelativeLayout) findViewById(R.id.fifthrl);

        fingersixth = (RelativeLayout) findViewById(R.id.fingersixth);
        fingersixth.setOnClickListener(this);
        fingersixthbt = (Button) findViewById(R.id.fingersixthbt);
        fingersixthbt.setOnClickListener(this);
        fingersixthbt.setVisibility(View.GONE);
        fingersixthname = (TextView) findViewById(R.id.fingersixthname);
        fingersixthTv = (TextView) findViewById(R.id.fingersixthTv);
        nextsixthImg = (ImageView) findViewById(R.id.nextsixthImg);
        sixthrl = (RelativeLayout) findViewById(R.id.sixthrl);


        fingerseventh = (RelativeLayout) findViewById(R.id.fingerseventh);
        fingerseventh.setOnClickListener(this);
        fingerseventhbt = (Button) findViewById(R.id.fingerseventhbt);
        fingerseventhbt.setOnClickListener(this);
        fingerseventhbt.setVisibility(View.GONE);
        fingerseventhname = (TextView) findViewById(R.id.fingerseventhname);
        fingerseventhTv = (TextView) findViewById(R.id.fingerseventhTv);
        nextseventhImg = (ImageView) findViewById(R.id.nextseventhImg);
        seventhrl = (RelativeLayout) findViewById(R.id.seventhrl);


        fingereighth = (RelativeLayout) findViewById(R.id.fingereighth);
        fingereighth.setOnClickListener(this);
        fingereighthbt = (Button) findViewById(R.id.fingereighthbt);
        fingereighthbt.setOnClickListener(this);
        fingereighthbt.setVisibility(View.GONE);
        fingereighthname = (TextView) findViewById(R.id.fingereighthname);
        fingereighthTv = (TextView) findViewById(R.id.fingereighthTv);
        nexteighthImg = (ImageView) findViewById(R.id.nexteighthImg);
        eighthrl = (RelativeLayout) findViewById(R.id.eighthrl);

        fingerninth = (RelativeLayout) findViewById(R.id.fingerninth);
        fingerninth.setOnClickListener(this);
        fingerninthbt = (Button) findViewById(R.id.fingerninthbt);
        fingerninthbt.setOnClickListener(this);
        fingerninthbt.setVisibility(View.GONE);
        fingerninthname = (TextView) findViewById(R.id.fingerninthname);
        fingerninthTv = (TextView) findViewById(R.id.fingerninthTv);
        nextninthImg = (ImageView) findViewById(R.id.nextninthImg);
        ninthrl = (RelativeLayout) findViewById(R.id.ninthrl);


        fingertenth = (RelativeLayout) findViewById(R.id.fingertenth);
        fingertenth.setOnClickListener(this);
        fingertenthbt = (Button) findViewById(R.id.fingertenthbt);
        fingertenthbt.setOnClickListener(this);
        fingertenthbt.setVisibility(View.GONE);
        fingertenthname = (TextView) findViewById(R.id.fingertenthname);
        fingertenthTv = (TextView) findViewById(R.id.fingertenthTv);
        nexttenthImg = (ImageView) findViewById(R.id.nexttenthImg);
        tenthrl = (RelativeLayout) findViewById(R.id.tenthrl);

        //初始化Button的动画
        itemAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.itemfingeranim_left);
        // Left slide: while it runs, isChoose blocks further row taps, and when it ends the row
        // named by chooseIndex gets its button shown and its revealed flag set.
        itemAnimationLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isChoose = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isChoose = true;
                // chooseIndex is read when the slide ends, not when it starts, so it must not
                // change during the animation; isChoose being false keeps onClick from changing
                // it.
                if (chooseIndex == 1) {
                    fingerfirstbt.setVisibility(View.VISIBLE);
                    firstIndex = true;
                } else if (chooseIndex == 2) {
                    fingersecondbt.setVisibility(View.VISIBLE);
                    secondIndex = true;
                } else if (chooseIndex == 3) {
                    fingerthirdbt.setVisibility(View.VISIBLE);
                    thirdIndex = true;
                } else if (chooseIndex == 4) {
                    fingerfourthbt.setVisibility(View.VISIBLE);
                    fourthIndex = true;
                } else if (chooseIndex == 5) {
                    fingerfifthbt.setVisibility(View.VISIBLE);
                    fifthIndex = true;
                } else if (chooseIndex == 6) {
                    fingersixthbt.setVisibility(View.VISIBLE);
                    sixthIndex = true;
                } else if (chooseIndex == 7) {
                    fingerseventhbt.setVisibility(View.VISIBLE);
                    seventhIndex = true;
                } else if (chooseIndex == 8) {
                    fingereighthbt.setVisibility(View.VISIBLE);
                    eighthIndex = true;
                } else if (chooseIndex == 9) {
                    fingerninthbt.setVisibility(View.VISIBLE);
                    ninthIndex = true;
                } else if (chooseIndex == 10) {
                    fingertenthbt.setVisibility(View.VISIBLE);
                    tenthIndex = true;
                }

            }
        });
        itemAnimationRight = AnimationUtils.loadAnimation(this, R.anim.itemfingeranim_right);
        // Right slide: the chosen row's button is hidden as soon as the slide starts, and its
        // revealed flag is cleared only at the end, so a tap during the slide finds isChoose false
        // and is ignored.
        itemAnimationRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isChoose = false;
                if (chooseIndex == 1) {
                    fingerfirstbt.setVisibility(View.GONE);
                } else if (chooseIndex == 2) {
                    fingersecondbt.setVisibility(View.GONE);
                } else if (chooseIndex == 3) {
                    fingerthirdbt.setVisibility(View.GONE);
                } else if (chooseIndex == 4) {
                    fingerfourthbt.setVisibility(View.GONE);
                } else if (chooseIndex == 5) {
                    fingerfifthbt.setVisibility(View.GONE);
                } else if (chooseIndex == 6) {
                    fingersixthbt.setVisibility(View.GONE);
                } else if (chooseIndex == 7) {
                    fingerseventhbt.setVisibility(View.GONE);
                } else if (chooseIndex == 8) {
                    fingereighthbt.setVisibility(View.GONE);
                } else if (chooseIndex == 9) {
                    fingerninthbt.setVisibility(View.GONE);
                } else if (chooseIndex == 10) {
                    fingertenthbt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enables row taps and clears the flag of the row in chooseIndex when it is 1
                // to 10; any other value leaves every flag unchanged.
                isChoose = true;
                if (chooseIndex == 1) {
                    firstIndex = false;
                } else if (chooseIndex == 2) {
                    secondIndex = false;
                } else if (chooseIndex == 3) {
                    thirdIndex = false;
                } else if (chooseIndex == 4) {
                    fourthIndex = false;
                } else if (chooseIndex == 5) {
                    fifthIndex = false;
                } else if (chooseIndex == 6) {
                    sixthIndex = false;
                } else if (chooseIndex == 7) {
                    seventhIndex = false;
                } else if (chooseIndex == 8) {
                    eighthIndex = false;
                } else if (chooseIndex == 9) {
                    ninthIndex = false;
                } else if (chooseIndex == 10) {
                    tenthIndex = false;
                }

            }
        });
    }

    /**
     * Each row follows one pattern. An empty slot opens the add dialog. A filled slot, when no
     * slide is running, becomes chooseIndex and slides left to reveal its button or right to hide
     * it, depending on its revealed flag. Each row button stores its slot in typeDetail and shows
     * hud3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                // Leaves the screen; onDestroy then unregisters the receiver and cancels any
                // pending reload.
                finish();
                break;
            case R.id.fingerfirst:
                // A null record means the slot is empty; type records which slot the add dialog is
                // for, and the return skips the slide logic.
                if(firstRecord == null) {
                    type = 1;
                    showDialog();
                    return;
                }

                // While a slide runs the tap is dropped entirely, chooseIndex included, so the
                // running animation's listener keeps acting on the row it started for.
                if (isChoose) {
                    chooseIndex = 1;
                    // Not yet revealed: the row slides left and the method stops; the button
                    // appears when the animation ends.
                    if (!firstIndex) {
                        fingerfirst.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingerfirst.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingerfirstbt:
                // No screen opens yet; once an authorization broadcast arrives, the receiver calls
                // enterDetail, which opens details for the slot stored here.
                typeDetail = 1;
                hud3.show();
                break;
            case R.id.fingersecond:
                // Slots 2 to 10 repeat slot 1's logic with their own record, flag and number; only
                // the add path differs later, in showDialog, where these slots need authorization
                // first.
                if(secondRecord == null) {
                    type = 2;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 2;
                    if (!secondIndex) {
                        fingersecond.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingersecond.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingersecondbt:
                typeDetail = 2;
                hud3.show();
                break;
            case R.id.fingerthird:
                if(thirdRecord == null) {
                    type = 3;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 3;
                    if (!thirdIndex) {
                        fingerthird.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingerthird.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingerthirdbt:
                typeDetail = 3;
                hud3.show();
                break;
            case R.id.fingerfourth:
                if(fourthRecord == null) {
                    type = 4;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 4;
                    if (!fourthIndex) {
                        fingerfourth.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingerfourth.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingerfourthbt:
                typeDetail = 4;
                hud3.show();
                break;
            case R.id.fingerfifth:
                if(fifthRecord == null) {
                    type = 5;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 5;
                    if (!fifthIndex) {
                        fingerfifth.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingerfifth.startAnimation(itemAnimationRight);
                    }
                }
                break;
            case R.id.fingerfifthbt:
                typeDetail = 5;
                hud3.show();
                break;
            case R.id.fingersixth:
                if(sixthRecord == null) {
                    type = 6;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 6;
                    if (!sixthIndex) {
                        fingersixth.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingersixth.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingersixthbt:
                typeDetail = 6;
                hud3.show();
                break;
            case R.id.fingerseventh:
                if(seventhRecord == null) {
                    type = 7;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 7;
                    if (!seventhIndex) {
                        fingerseventh.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingerseventh.startAnimation(itemAnimationRight);
                    }
                }
                break;
            case R.id.fingerseventhbt:
                typeDetail = 7;
                hud3.show();
                break;
            case R.id.fingereighth:
                if(eighthRecord == null) {
                    type = 8;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 8;
                    if (!eighthIndex) {
                        fingereighth.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingereighth.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingereighthbt:
                typeDetail = 8;
                hud3.show();
                break;
            case R.id.fingerninth:
                if(ninthRecord == null) {
                    type = 9;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 9;
                    if (!ninthIndex) {
                        fingerninth.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingerninth.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingerninthbt:
                typeDetail = 9;
                hud3.show();
                break;
            case R.id.fingertenth:
                if(tenthRecord == null) {
                    type = 10;
                    showDialog();
                    return;
                }
                if (isChoose) {
                    chooseIndex = 10;
                    if (!tenthIndex) {
                        fingertenth.startAnimation(itemAnimationLeft);
                        return;
                    }
                    if (isChoose) {
                        fingertenth.startAnimation(itemAnimationRight);
                    }

                }
                break;
            case R.id.fingertenthbt:
                typeDetail = 10;
                hud3.show();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this no broadcast can call enterAdd or
        // enterDetail on this instance.
        unregisterReceiver(mReceiver);
        // Drops a pending 5-second reload so that it cannot repaint views of a destroyed activity
        // or start another scan.
        mHandler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }

    /**
     * Asks for a name in a cancelable dialog. The view is inflated anew on each call and nameed
     * and alertDialog are replaced, so only the most recent dialog's text reaches enterAdd.
     */
    private void showDialog() {
        View view = View.inflate(this, R.layout.dialog_name, null);
        alertDialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).show();


        nameed = (EditText) view.findViewById(R.id.nameed);
        Button okbt = (Button) view.findViewById(R.id.okbt);
        okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or zero-length name only shows a toast and leaves the dialog open.
                if (!TextUtils.isEmpty(nameed.getText())) {
                    alertDialog.dismiss();
                    // Slot 1 starts the add screen at once with the slot number and the typed
                    // name; every other slot waits for the authorization broadcast through hud2
                    // and enterAdd.
                    if (type == 1) {
                        Intent intent = new Intent(FingerMangerActivity.this, FingerAddtipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        bundle.putString("name", nameed.getText().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // A new dialog replaces any earlier one on each request; its label asks
                        // the first authorizer to authorize, and enterAdd goes on only while this
                        // dialog is showing.
                        hud2 = new ProgressDialog(FingerMangerActivity.this).setLabel("请第一授权人授权....");
                        hud2.show();
                    }
                } else {
                    Toast.makeText(getApplication(), "请输入名字", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Continues an add for slots 2 to 10 after the receiver gets a FIRSTFINGER broadcast with type
     * 1. It does nothing if hud2 was never created or is already dismissed, so a stray broadcast
     * starts no add. Example: after an add request for slot 4, FingerAddtipActivity opens with
     * type 4 and the text still held in nameed.
     */
    public void enterAdd() {
        if (hud2 != null && hud2.isShowing()) {
            hud2.dismiss();
            Intent intent = new Intent(FingerMangerActivity.this, FingerAddtipActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("name", nameed.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens FingerDetailsActivity for the slot in typeDetail, passing that slot as titleType and
     * its record as name, then hides that slot's button, plays the right slide on its row and
     * clears its flag. The hide and the flag reset are done here directly because the animation
     * listener acts on chooseIndex, which names the last tapped row and can differ from
     * typeDetail. Nothing happens unless hud3 is showing, and a typeDetail outside 1 to 10 only
     * dismisses hud3.
     */
    public void enterDetail() {
        if (hud3 != null && hud3.isShowing()) {
            hud3.dismiss();
            // Example: after the third row's button is pressed, typeDetail is 3, so details open
            // with titleType 3 and thirdRecord, and the third row slides back.
            if(typeDetail == 1) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 1);
                bundle.putString("name", firstRecord);
                intent.putExtras(bundle);
                startActivity(intent);
                fingerfirstbt.setVisibility(View.GONE);
                fingerfirst.startAnimation(itemAnimationRight);
                firstIndex = false;
            } else if(typeDetail == 2) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 2);
                bundle.putString("name", secondRecord);
                intent.putExtras(bundle);
                startActivity(intent);
                fingersecondbt.setVisibility(View.GONE);
                fingersecond.startAnimation(itemAnimationRight);
                secondIndex = false;
            } else if(typeDetail == 3) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 3);
                bundle.putString("name", thirdRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingerthirdbt.setVisibility(View.GONE);
                fingerthird.startAnimation(itemAnimationRight);
                thirdIndex = false;


            } else if(typeDetail == 4) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 4);
                bundle.putString("name", fourthRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingerfourthbt.setVisibility(View.GONE);
                fingerfourth.startAnimation(itemAnimationRight);
                fourthIndex = false;
            } else if(typeDetail == 5) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 5);
                bundle.putString("name", fifthRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingerfifthbt.setVisibility(View.GONE);
                fingerfifth.startAnimation(itemAnimationRight);
                fifthIndex = false;
            } else if(typeDetail == 6) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 6);
                bundle.putString("name", sixthRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingersixthbt.setVisibility(View.GONE);
                fingersixth.startAnimation(itemAnimationRight);
                sixthIndex = false;
            } else if(typeDetail == 7) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 7);
                bundle.putString("name", seventhRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingerseventhbt.setVisibility(View.GONE);
                fingerseventh.startAnimation(itemAnimationRight);
                seventhIndex = false;
            } else if(typeDetail == 8) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 8);
                bundle.putString("name", eighthRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingereighthbt.setVisibility(View.GONE);
                fingereighth.startAnimation(itemAnimationRight);
                eighthIndex = false;
            } else if(typeDetail == 9) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 9);
                bundle.putString("name", ninthRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingerninthbt.setVisibility(View.GONE);
                fingerninth.startAnimation(itemAnimationRight);
                ninthIndex = false;
            } else if(typeDetail == 10) {
                Intent intent = new Intent(FingerMangerActivity.this, FingerDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("titleType", 10);
                bundle.putString("name", tenthRecord);
                intent.putExtras(bundle);
                startActivity(intent);

                fingertenthbt.setVisibility(View.GONE);
                fingertenth.startAnimation(itemAnimationRight);
                tenthIndex = false;
            }
        }
    }

    /**
     * Only these two actions reach mReceiver, so a new case in the receiver also needs its action
     * added here.
     */
    private IntentFilter makeFilter() {
        //添加需要接收的广播事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.FIRSTFINGER);
        intentFilter.addAction(BluetoothLeService.FINGER_MESSAGE_MAIN);


        return intentFilter;

    }

    //广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread, so it can touch views and dialogs directly; the action is
        // always one of the two in makeFilter.
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case MainActivity.FIRSTFINGER:
                    Log.d(TAG, "FingerMangerActivity mReceiver");
                    // A missing type extra reads as 0.
                    int getNum = intent.getIntExtra("type", 0);
                    // Type 1 while the add dialog is waiting continues the add. Otherwise, while
                    // hud3 is waiting, either type 1 or a type equal to typeDetail opens details.
                    // Example: with typeDetail 4, type 4 and type 1 both open slot 4, while type 3
                    // is ignored and hud3 stays up.
                    if (getNum == 1 && hud2 != null && hud2.isShowing()) {
                        enterAdd();
                    } else {
                        if (hud3 != null && hud3.isShowing()) {
                            if(getNum == 1 || getNum == typeDetail) {
                                enterDetail();
                            }
                        }
                    }
                    break;
                case BluetoothLeService.FINGER_MESSAGE_MAIN:
                    // Only the reply to checkFingerNum is handled. The service's finger state must
                    // still be COMMAND_CheckFingerNum, and it is reset to COMMAND_Nothing at once
                    // so that a later FINGER_MESSAGE_MAIN broadcast is not taken as the same
                    // reply.
                    if (BluetoothApplication.getInstance().getBluetoothLeService().getFingerState() == Constant.COMMAND_CheckFingerNum) {
                        BluetoothApplication.getInstance().getBluetoothLeService().setFingerState(Constant.COMMAND_Nothing);
                        byte[] data = intent.getByteArrayExtra("data");
                        String str = "";
                        // Builds a log line only, writing each byte as a signed number followed by
                        // two asterisks; for example, bytes 0, 0, 0 give 0**0**0**.
                        for(int i = 0;i<data.length;i++) {
                            str += data[i]+"**";
                        }
                        Log.d(TAG, "mReceiverNum data: " + str);
                        // Only three-byte replies lead anywhere. Three zero bytes start the
                        // ten-page delete thread, any other three bytes start the ten-page read
                        // thread, and replies of other lengths are only logged.
                        if(data.length == 3) {
                            if(data[0] == 0 && data[1] == 0 && data[2] == 0) {
                                Log.d(TAG, "mReceiverNum clear");
                                // Both threads sleep between commands, so they run off the main
                                // thread and the receiver returns at once.
                                new DeleteTextThread().start();
                            } else {
                                new TextThread().start();
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reloads the slot list. It marks a refresh in progress, sends the count query, empties the
     * application's finger list and the ten records, and shows hud. 5000 ms later it paints every
     * row from whatever the list holds at that point.
     */
    private void scanLeDevice() {
        // A reload still waiting is dropped, so only the newest one repaints the rows.
        mHandler.removeCallbacksAndMessages(null);
        // The application flag stays true from here until the end of the delayed runnable.
        BluetoothApplication.getInstance().setIsFlash(true);

        // The query goes out before the list is cleared; its reply is handled by the receiver on
        // the main thread, so that handling cannot start before this method returns.
        checkFingerNum();

        // The list is emptied so that the runnable paints only entries added during the wait.
        BluetoothApplication.getInstance().getFingerUtil().clear();
        hud.show();
        // Records are nulled now so that a slot missing from the list after the wait is painted as
        // empty.
        firstRecord = null;
        secondRecord = null;
        thirdRecord = null;
        fourthRecord = null;
        fifthRecord = null;
        sixthRecord = null;
        seventhRecord = null;
        eighthRecord = null;
        ninthRecord = null;
        tenthRecord = null;

        // Runs after 5000 ms on the main thread; another scanLeDevice call within that time
        // cancels this runnable through removeCallbacksAndMessages.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<FingerBean> allList = BluetoothApplication.getInstance().getFingerUtil().getAllList();
                // Each bean is placed by its position. Positions outside 1 to 10 are skipped, and
                // when two beans share a position the later one wins. Example: beans at positions
                // 1 and 3 fill firstRecord and thirdRecord and leave the other eight null.
                for (int i = 0; i < allList.size(); i++) {
                    Log.d(TAG, "allListFingerBean " + allList.get(i).getName());

                    if (allList.get(i).getPosition() == 1) {
                        firstRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 2) {
                        secondRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 3) {
                        thirdRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 4) {
                        fourthRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 5) {
                        fifthRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 6) {
                        sixthRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 7) {
                        seventhRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 8) {
                        eighthRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 9) {
                        ninthRecord = allList.get(i).getName();
                    } else if (allList.get(i).getPosition() == 10) {
                        tenthRecord = allList.get(i).getName();
                    }
                }

                // A filled slot shows its name in white on titleblue with the next arrow; an empty
                // one shows the fingeradd text in rgb(37, 127, 137) on white with nextpress. The
                // same choice repeats for each of the ten rows.
                if (firstRecord != null) {
                    fingername.setText(firstRecord);
                    fingername.setTextColor(Color.WHITE);
                    fingerfirstTv.setTextColor(Color.WHITE);
                    fingerfirst.setBackgroundResource(R.color.titleblue);
                    nextfirstImg.setBackgroundResource(R.drawable.next);
                    firstrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingername.setText(getString(R.string.fingeradd));
                    fingername.setTextColor(Color.rgb(37, 127, 137));
                    fingerfirstTv.setTextColor(Color.BLACK);
                    fingerfirst.setBackgroundResource(R.color.white);
                    nextfirstImg.setBackgroundResource(R.drawable.nextpress);
                    firstrl.setBackgroundResource(R.color.white);
                }

                if (secondRecord != null) {
                    fingersecondname.setText(secondRecord);
                    fingersecondname.setTextColor(Color.WHITE);
                    fingersecondTv.setTextColor(Color.WHITE);
                    fingersecond.setBackgroundResource(R.color.titleblue);
                    nextsecondImg.setBackgroundResource(R.drawable.next);
                    secondrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingersecondname.setText(getString(R.string.fingeradd));
                    fingersecondname.setTextColor(Color.rgb(37, 127, 137));
                    fingersecondTv.setTextColor(Color.BLACK);
                    fingersecond.setBackgroundResource(R.color.white);
                    nextsecondImg.setBackgroundResource(R.drawable.nextpress);
                    secondrl.setBackgroundResource(R.color.white);
                }

                if (thirdRecord != null) {
                    fingerthirdname.setText(thirdRecord);
                    fingerthirdname.setTextColor(Color.WHITE);
                    fingerthirdTv.setTextColor(Color.WHITE);
                    fingerthird.setBackgroundResource(R.color.titleblue);
                    nextthirdImg.setBackgroundResource(R.drawable.next);
                    thirdrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingerthirdname.setText(getString(R.string.fingeradd));
                    fingerthirdname.setTextColor(Color.rgb(37, 127, 137));
                    fingerthirdTv.setTextColor(Color.BLACK);
                    fingerthird.setBackgroundResource(R.color.white);
                    nextthirdImg.setBackgroundResource(R.drawable.nextpress);
                    thirdrl.setBackgroundResource(R.color.white);
                }

                if (fourthRecord != null) {
                    fingerfourthname.setText(fourthRecord);
                    fingerfourthname.setTextColor(Color.WHITE);
                    fingerfourthTv.setTextColor(Color.WHITE);
                    fingerfourth.setBackgroundResource(R.color.titleblue);
                    nextfourthImg.setBackgroundResource(R.drawable.next);
                    fourthrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingerfourthname.setText(getString(R.string.fingeradd));
                    fingerfourthname.setTextColor(Color.rgb(37, 127, 137));
                    fingerfourthTv.setTextColor(Color.BLACK);
                    fingerfourth.setBackgroundResource(R.color.white);
                    nextfourthImg.setBackgroundResource(R.drawable.nextpress);
                    fourthrl.setBackgroundResource(R.color.white);
                }

                if (fifthRecord != null) {
                    fingerfifthname.setText(fifthRecord);
                    fingerfifthname.setTextColor(Color.WHITE);
                    fingerfifthTv.setTextColor(Color.WHITE);
                    fingerfifth.setBackgroundResource(R.color.titleblue);
                    nextfifthImg.setBackgroundResource(R.drawable.next);
                    fifthrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingerfifthname.setText(getString(R.string.fingeradd));
                    fingerfifthname.setTextColor(Color.rgb(37, 127, 137));
                    fingerfifthTv.setTextColor(Color.BLACK);
                    fingerfifth.setBackgroundResource(R.color.white);
                    nextfifthImg.setBackgroundResource(R.drawable.nextpress);
                    fifthrl.setBackgroundResource(R.color.white);
                }

                if (sixthRecord != null) {
                    fingersixthname.setText(sixthRecord);
                    fingersixthname.setTextColor(Color.WHITE);
                    fingersixthTv.setTextColor(Color.WHITE);
                    fingersixth.setBackgroundResource(R.color.titleblue);
                    nextsixthImg.setBackgroundResource(R.drawable.next);
                    sixthrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingersixthname.setText(getString(R.string.fingeradd));
                    fingersixthname.setTextColor(Color.rgb(37, 127, 137));
                    fingersixthTv.setTextColor(Color.BLACK);
                    fingersixth.setBackgroundResource(R.color.white);
                    nextsixthImg.setBackgroundResource(R.drawable.nextpress);
                    sixthrl.setBackgroundResource(R.color.white);
                }

                if (seventhRecord != null) {
                    fingerseventhname.setText(seventhRecord);
                    fingerseventhname.setTextColor(Color.WHITE);
                    fingerseventhTv.setTextColor(Color.WHITE);
                    fingerseventh.setBackgroundResource(R.color.titleblue);
                    nextseventhImg.setBackgroundResource(R.drawable.next);
                    seventhrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingerseventhname.setText(getString(R.string.fingeradd));
                    fingerseventhname.setTextColor(Color.rgb(37, 127, 137));
                    fingerseventhTv.setTextColor(Color.BLACK);
                    fingerseventh.setBackgroundResource(R.color.white);
                    nextseventhImg.setBackgroundResource(R.drawable.nextpress);
                    seventhrl.setBackgroundResource(R.color.white);
                }

                if (eighthRecord != null) {
                    fingereighthname.setText(eighthRecord);
                    fingereighthname.setTextColor(Color.WHITE);
                    fingereighthTv.setTextColor(Color.WHITE);
                    fingereighth.setBackgroundResource(R.color.titleblue);
                    nexteighthImg.setBackgroundResource(R.drawable.next);
                    eighthrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingereighthname.setText(getString(R.string.fingeradd));
                    fingereighthname.setTextColor(Color.rgb(37, 127, 137));
                    fingereighthTv.setTextColor(Color.BLACK);
                    fingereighth.setBackgroundResource(R.color.white);
                    nexteighthImg.setBackgroundResource(R.drawable.nextpress);
                    eighthrl.setBackgroundResource(R.color.white);
                }

                if (ninthRecord != null) {
                    fingerninthname.setText(ninthRecord);
                    fingerninthname.setTextColor(Color.WHITE);
                    fingerninthTv.setTextColor(Color.WHITE);
                    fingerninth.setBackgroundResource(R.color.titleblue);
                    nextninthImg.setBackgroundResource(R.drawable.next);
                    ninthrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingerninthname.setText(getString(R.string.fingeradd));
                    fingerninthname.setTextColor(Color.rgb(37, 127, 137));
                    fingerninthTv.setTextColor(Color.BLACK);
                    fingerninth.setBackgroundResource(R.color.white);
                    nextninthImg.setBackgroundResource(R.drawable.nextpress);
                    ninthrl.setBackgroundResource(R.color.white);
                }

                if (tenthRecord != null) {
                    fingertenthname.setText(tenthRecord);
                    fingertenthname.setTextColor(Color.WHITE);
                    fingertenthTv.setTextColor(Color.WHITE);
                    fingertenth.setBackgroundResource(R.color.titleblue);
                    nexttenthImg.setBackgroundResource(R.drawable.next);
                    tenthrl.setBackgroundResource(R.color.titleblue);
                } else {
                    fingertenthname.setText(getString(R.string.fingeradd));
                    fingertenthname.setTextColor(Color.rgb(37, 127, 137));
                    fingertenthTv.setTextColor(Color.BLACK);
                    fingertenth.setBackgroundResource(R.color.white);
                    nexttenthImg.setBackgroundResource(R.drawable.nextpress);
                    tenthrl.setBackgroundResource(R.color.white);
                }

                // Ends the refresh marker and closes hud before deciding whether to repeat.
                BluetoothApplication.getInstance().setIsFlash(false);
                hud.dismiss();
                // If the application's success flag was cleared during the wait, it is set back to
                // true and the whole reload runs again, with a new query, a new hud and another
                // 5-second wait. Resetting the flag first means the reload repeats only if
                // something clears the flag again.
                if (!BluetoothApplication.getInstance().getIsFlashSuccess()) {
                    BluetoothApplication.getInstance().setIsFlashSuccess(true);
                    scanLeDevice();
                } else {
                    hud.dismiss();
                }
            }
        }, 5000);
    }

    /**
     * Sends deleteText for pages 0 to 9 in order with 100 ms between pages. Each 45-byte frame
     * goes out in three writes, with a 100 ms sleep after each full 20-byte chunk, so the thread
     * spends about 2.9 seconds asleep in total.
     */
    private class DeleteTextThread extends Thread {
        @Override
        public void run() {
            super.run();
            deleteText((byte) 0);
            Constant.sleepms(100);
            deleteText((byte) 1);
            Constant.sleepms(100);
            deleteText((byte) 2);
            Constant.sleepms(100);
            deleteText((byte) 3);
            Constant.sleepms(100);
            deleteText((byte) 4);
            Constant.sleepms(100);
            deleteText((byte) 5);
            Constant.sleepms(100);
            deleteText((byte) 6);
            Constant.sleepms(100);
            deleteText((byte) 7);
            Constant.sleepms(100);
            deleteText((byte) 8);
            Constant.sleepms(100);
            deleteText((byte) 9);
        }
    }

    /**
     * Builds a two-byte payload, 0x19 followed by the page, and frames it with dataLength 4, which
     * gives 13 bytes that fit in one write.
     */
    public void getText(byte page) {
        byte[] send = new byte[]{0x19, page};
        sendCommand(4, send);
    }

    /**
     * The payload is 0x18, the page and zero bytes, framed with dataLength 36 into a 45-byte frame
     * that sendCommand splits into writes of 20, 20 and 5 bytes.
     */
    public void deleteText(byte page) {
        byte[] send = new byte[]{0x18, page, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        sendCommand(36, send);
    }

    /**
     * Sends getText for pages 0 to 9 with 200 ms between them, about 1.8 seconds in all; each
     * frame is a single write, so sendCommand adds no sleeps.
     */
    private class TextThread extends Thread {
        @Override
        public void run() {
            super.run();
            getText((byte) 0);
            Constant.sleepms(200);
            getText((byte) 1);
            Constant.sleepms(200);
            getText((byte) 2);
            Constant.sleepms(200);
            getText((byte) 3);
            Constant.sleepms(200);
            getText((byte) 4);
            Constant.sleepms(200);
            getText((byte) 5);
            Constant.sleepms(200);
            getText((byte) 6);
            Constant.sleepms(200);
            getText((byte) 7);
            Constant.sleepms(200);
            getText((byte) 8);
            Constant.sleepms(200);
            getText((byte) 9);
        }
    }

    /**
     * Builds a frame of dataLength + 9 bytes: a fixed seven-byte header ending in 0x01, dataLength
     * as two big-endian bytes, the payload from index 9, and a two-byte checksum in the last two
     * slots. The checksum covers bytes 6 through dataLength + 6. Frames of up to 20 bytes go out
     * in one sendData call, and longer ones go out in 20-byte chunks with 100 ms sleeps that block
     * the calling thread.
     */
    private void sendCommand(int dataLength, byte[] datas) {
        byte[] send = new byte[dataLength + 9];

        send[0] = (byte) 0xef;
        send[1] = (byte) 0x01;
        send[2] = (byte) 0xff;
        send[3] = (byte) 0xff;
        send[4] = (byte) 0xff;
        send[5] = (byte) 0xff;
        send[6] = (byte) 0x01;
        // High byte, then low byte: dataLength 36 gives 0 and 36, and 300 would give 1 and 44.
        send[7] = (byte) (dataLength / 256);
        send[8] = (byte) (dataLength % 256);
        int ck = 0;

        // The payload is copied right after the length bytes, so it must hold dataLength − 2
        // bytes; a longer one would be overwritten by the checksum or run past the end of the
        // array.
        for (int i = 0; i < datas.length; i++) {
            send[9 + i] = datas[i];
        }

        //校验和
        for (int i = 0; i < (dataLength + 1); i++) {
            // Masking makes each byte count as 0 to 255, so a negative Java byte adds its unsigned
            // value. Example for checkFingerNum: bytes 6 to 9 are 1, 0, 3 and 29, which sum to 33.
            ck += (send[6 + i] & 0x000000ff);
        }

        // The sum is split into high and low bytes: 33 becomes 0 and 33, stored at indices 10 and
        // 11 of the 12-byte frame.
        send[(dataLength + 7)] = (byte) (ck / 256);
        send[(dataLength + 8)] = (byte) (ck % 256);
        Log.d(TAG, "choutest command[length + 8]: " + send[(dataLength + 8)]);


        Log.d(TAG, "choutest command length: " + send.length);

        // checkFingerNum's 12-byte frame and getText's 13-byte frames take this single-write
        // branch.
        if (send.length <= 20) {
            BluetoothApplication.getInstance().getBluetoothLeService().sendData(send);
        } else {
            // split into 20-byte packets
            int time = send.length / 20;
            // Example: a 45-byte frame gives time 2 and yu 5, so bytes 0 to 19 and 20 to 39 are
            // sent with a 100 ms sleep after each, and then bytes 40 to 44.
            int yu = send.length % 20;

            for (int i = 0; i < time; i++) {
                byte[] send2 = new byte[20];
                for (int m = 0; m < 20; m++) {
                    send2[m] = send[i * 20 + m];
                }
                BluetoothApplication.getInstance().getBluetoothLeService().sendData(send2);

                // The sleep runs on the caller's thread; in this class deleteText, the only caller
                // with frames longer than 20 bytes, is called only from DeleteTextThread, so the
                // main thread is not held.
                Constant.sleepms(100);
            }
            // The remainder is sent even when it is shorter than 20 bytes; for the frames built in
            // this class it is never zero.
            byte[] sendyu = new byte[yu];
            for (int m = 0; m < yu; m++) {
                sendyu[m] = send[time * 20 + m];
            }
            BluetoothApplication.getInstance().getBluetoothLeService().sendData(sendyu);
        }
    }

    /**
     * Sets the service's finger state before framing the one-byte query 0x1d into 12 bytes and
     * sending it; the receiver accepts a FINGER_MESSAGE_MAIN reply only while that state is still
     * set.
     */
    private void checkFingerNum() {
        BluetoothApplication.getInstance().getBluetoothLeService().setFingerState(Constant.COMMAND_CheckFingerNum);
        sendCommand(3, new byte[]{0x1d});
    }


}
