package com.lorverio.ivital;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorverio.ivital.base.BaseActivity;
import com.lorverio.ivital.ble.BleController;
import com.lorverio.ivital.injection.Injection;
import com.lorverio.ivital.navigation.FragmentDrawer;
import com.lorverio.videoconsultation.MainActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivity extends BaseActivity implements BleController.StateListener,
        View.OnClickListener, FragmentDrawer.FragmentDrawerListener, View.OnLongClickListener,
        GoogleApiClient.ConnectionCallbacks {


    private BleController mBleControl;
    private RelativeLayout  rel_baby_detail;


    private static String gender  = "";
    private static String pat_name = "";
    private static String pat_dob  = "";
    private static String pat_id   = "";
    private static String pat_age  = "";


    private static SharedPreferences mSharedPreferences;
    private static AlertDialog alertDialog;
    private static Activity activity;
    private static MediaPlayer mPlayer2;
    public static ProgressDialog prgDialog;


    private static androidx.appcompat.app.AlertDialog outofRangeDialog = null;
    private static AlertDialog             thresholdDialog     = null;


    private static MediaPlayer mCallRingPlayer        = null;

    private static boolean isVideoCallinProgress = false;

    private static final String VERSION          = "VERSION";
    private static       String dobyyyymmdd      = "";


    @Override
    public boolean onLongClick(View view) {
        if (view == rel_baby_detail) {
            if (Constant.checkPatientRegistered()) {
                PopupMenu popup = new PopupMenu(this, view);
                popup.getMenu().add("Delete");
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals("Delete")) {
                            Intent intent = new Intent(getApplicationContext(), AlertActivity.class);
                            startActivity(intent);
                        }
                        return false;
                    }
                });
            } else {
                HomeActivity.showRegisterMessage(getResources().getString(R.string.register), Constant.registeractivity,activity);

            }
        }
        return false;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    public static void showAlert(final String msg, final String typevalue, final int class_value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("Snooze", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (typevalue.length() != 0) {
                                    if (typevalue.equals("bpmmin") || typevalue.equals("bpmmax")) {
                                        Constant.bpm_snooze = false;
                                        Log.d("bpm_value", String.valueOf(Constant.bpm_snooze) + " duration - " + Constant.bpm_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.bpm_snooze = true;
                                            }
                                        }, Constant.bpm_snz_dur);
                                    } else if (typevalue.equals("rpmmin") || typevalue.equals("rpmmax")) {
                                        Constant.rpm_snooze = false;
                                        Log.d("rpm_value", String.valueOf(Constant.rpm_snooze) + " duration - " + Constant.rpm_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.rpm_snooze = true;
                                            }
                                        }, Constant.rpm_snz_dur);
                                    } else if (typevalue.equals("spomin") || typevalue.equals("spomax")) {
                                        Constant.spo_snooze = false;
                                        Log.d("spo_value", String.valueOf(Constant.spo_snooze) + " duration - " + Constant.spo_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.spo_snooze = true;
                                            }
                                        }, Constant.spo_snz_dur);
                                    } else if (typevalue.equals("fwmin") || typevalue.equals("fwmax")) {
                                        Constant.fw_snooze = false;
                                        Log.d("fw_value", String.valueOf(Constant.fw_snooze) + " duration - " + Constant.fw_snz_dur);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.fw_snooze = true;
                                            }
                                        }, Constant.fw_snz_dur);
                                    }  else if (typevalue.equals("roxmin")) {
                                        Constant.ROXSNOOZE = false;
                                        Log.d("rox_value", String.valueOf(Constant.ROXSNOOZE) + " duration - "+ Constant.ROXSNOOZEDURATION);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constant.ROXSNOOZE = true;
                                            }
                                        }, Constant.ROXSNOOZEDURATION);
                                    }

                                }

                                if (typevalue.length() != 0) {
                                    if (typevalue.equals("bpmmin")) {
                                        Constant.bpm_min_count = 0;
                                        Constant.bpm_min_alertshow = 0;
                                    } else if (typevalue.equals("bpmmax")) {
                                        Constant.bpm_max_count = 0;
                                        Constant.bpm_max_alertshow = 0;
                                    } else if (typevalue.equals("rpmmin")) {
                                        Constant.rpm_min_count = 0;
                                        Constant.rpm_min_alertshow = 0;
                                    } else if (typevalue.equals("rpmmax")) {
                                        Constant.rpm_max_count = 0;
                                        Constant.rpm_max_alertshow = 0;
                                    } else if (typevalue.equals("spomin")) {
                                        Constant.spo_min_alertshow = 0;
                                        Constant.spo_min_count = 0;
                                    } else if (typevalue.equals("spomax")) {
                                        Constant.spo_max_alertshow = 0;
                                        Constant.spo_max_count = 0;
                                    } else if (typevalue.equals("fwmin")) {
                                        Constant.fw_min_alertshow = 0;
                                        Constant.fw_min_count = 0;
                                    } else if (typevalue.equals("fwmax")) {
                                        Constant.fw_max_alertshow = 0;
                                        Constant.fw_max_count = 0;
                                    }
                                    dialog.dismiss();
                                    mPlayer2.stop();
                                } else {
                                    dialog.dismiss();
                                    mPlayer2.stop();
                                }
                            }
                        }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (typevalue.length() != 0) {
                            if (typevalue.equals("bpmmin")) {
                                Constant.bpm_min_count = 0;
                                Constant.bpm_min_alertshow = 0;
                            } else if (typevalue.equals("bpmmax")) {
                                Constant.bpm_max_count = 0;
                                Constant.bpm_max_alertshow = 0;
                            } else if (typevalue.equals("rpmmin")) {
                                Constant.rpm_min_count = 0;
                                Constant.rpm_min_alertshow = 0;
                            } else if (typevalue.equals("rpmmax")) {
                                Constant.rpm_max_count = 0;
                                Constant.rpm_max_alertshow = 0;
                            } else if (typevalue.equals("spomin")) {
                                Constant.spo_min_alertshow = 0;
                                Constant.spo_min_count = 0;
                            } else if (typevalue.equals("spomax")) {
                                Constant.spo_max_alertshow = 0;
                                Constant.spo_max_count = 0;
                            } else if (typevalue.equals("fwmin")) {
                                Constant.fw_min_alertshow = 0;
                                Constant.fw_min_count = 0;
                            } else if (typevalue.equals("fwmax")) {
                                Constant.fw_max_alertshow = 0;
                                Constant.fw_max_count = 0;
                            }
                            dialog.dismiss();
                            mPlayer2.stop();
                        } else {
                            dialog.dismiss();
                            mPlayer2.stop();
                        }
                    }
                }).setIcon(R.drawable.alert_icon);
                thresholdDialog = builder.create();
                thresholdDialog.show();
            }
        });
    }

    public void showSyncAlert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(activity.getResources().getString(R.string.readytosync))
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBleControl.scanFeverWatchforAutoConnectLeDevice(true, 0, getApplicationContext());
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.alert_icon).show();


            }
        });
    }

    public static void showOutofRangeAlert() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialoglayout, null);
        builder.setView(dialogView);
        final TextView dialog_text = (TextView) dialogView.findViewById(R.id.tvmsg);
        Button rady_to_sync = (Button) dialogView.findViewById(R.id.btnnegative);
        Button ok = (Button) dialogView.findViewById(R.id.btnpositive);
        dialog_text.setText(activity.getResources().getString(R.string.outofrange));
        ok.setText("OK");
        rady_to_sync.setVisibility(View.GONE);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outofRangeDialog.dismiss();

            }
        });


        outofRangeDialog = builder.create();
        outofRangeDialog.setCancelable(false);
        outofRangeDialog.setTitle(activity.getResources().getString(R.string.app_name));
        outofRangeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    outofRangeDialog.dismiss();
                return false;
            }
        });
        outofRangeDialog.show();
    }

    public static void showDisconnectAlert(final String msg, final String typevalue) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }

                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (typevalue.length() != 0) {
                                    if (typevalue.equals("bpmmin")) {
                                        Constant.bpm_min_count = 0;
                                        Constant.bpm_min_alertshow = 0;
                                    } else if (typevalue.equals("bpmmax")) {
                                        Constant.bpm_max_count = 0;
                                        Constant.bpm_max_alertshow = 0;
                                    } else if (typevalue.equals("rpmmin")) {
                                        Constant.rpm_min_count = 0;
                                        Constant.rpm_min_alertshow = 0;
                                    } else if (typevalue.equals("rpmmax")) {
                                        Constant.rpm_max_count = 0;
                                        Constant.rpm_max_alertshow = 0;
                                    } else if (typevalue.equals("spomin")) {
                                        Constant.spo_min_alertshow = 0;
                                        Constant.spo_min_count = 0;
                                    } else if (typevalue.equals("spomax")) {
                                        Constant.spo_max_alertshow = 0;
                                        Constant.spo_max_count = 0;
                                    } else if (typevalue.equals("fwmin")) {
                                        Constant.fw_min_alertshow = 0;
                                        Constant.fw_min_count = 0;
                                    } else if (typevalue.equals("fwmax")) {
                                        Constant.fw_max_alertshow = 0;
                                        Constant.fw_max_count = 0;
                                    } else if (typevalue.equals("drop")) {

                                        float spomin = mSharedPreferences.getFloat("spomin", (float) 50.0);
                                        float spomax = mSharedPreferences.getFloat("spomax", (float) 100.0);
                                        float bpmmin = mSharedPreferences.getFloat("bpmmin", (float) 50.0);
                                        float bpmmax = mSharedPreferences.getFloat("bpmmax", (float) 100.0);
                                        String s = "SPO2 : (" + spomin + " - " + spomax + ") , \nPPM : (" + bpmmin + " - " + bpmmax + ")";

                                        String MailBody = BaseActivity.getFeedbackText() + ",\nSPO2 MACID: " + Constant.connectedSpo2Address + ",\nThreshold: " + s;
                                        sendFeedBack(activity, MailBody);
                                    }
                                    dialog.dismiss();
                                    mPlayer2.stop();

                                } else {
                                    dialog.dismiss();
                                    mPlayer2.stop();
                                }


                            }
                        }).setIcon(R.drawable.alert_icon).show();

            }
        });
    }


    public static void showVideoCallAlert(final String msg, final String a_id, final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.app.AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new android.app.AlertDialog.Builder(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog);
                } else {
                    builder = new android.app.AlertDialog.Builder(activity);
                }

                builder.setTitle(activity.getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setIcon(activity.getResources().getDrawable(R.drawable.alert_icon))
                        .setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCallRingPlayer.stop();
                                dialog.cancel();
                                dialog.dismiss();
                                prgDialog.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        prgDialog.dismiss();

                                        pat_dob = Injection.getSharedPreference().getString("patdob");
                                        String strtimestamp = "";
                                        if (pat_dob.length() != 0) {
                                            strtimestamp = epochToDateString(Long.parseLong(pat_dob), "dd-MM-yyyy");
                                        }
                                        Log.d("values", strtimestamp);
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                                        SimpleDateFormat simpleDateformat1 = new SimpleDateFormat("dd");
                                        SimpleDateFormat simpleDateformat2 = new SimpleDateFormat("MM");
                                        SimpleDateFormat simpleDateformat3 = new SimpleDateFormat("yyyy");


                                        Date d1 = null;
                                        try {
                                            d1 = formatter.parse(strtimestamp);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            String vale_txt = String.valueOf(e);
                                            Log.d("vale_txt", vale_txt);
                                        }


                                        String date1 = simpleDateformat1.format(d1);
                                        String month1 = simpleDateformat2.format(d1);
                                        String year1 = simpleDateformat3.format(d1);


                                        // date of birth as yyyyMMdd, passed on as the call password
                                        dobyyyymmdd = year1 + month1 + date1;


                                        String dremail = Injection.getSharedPreference().getString("dmail");
                                        String accountemail = Injection.getSharedPreference().getString("accountemail");
                                        String islive = Injection.getSharedPreference().getString("islive");

                                        isVideoCallinProgress = true;
                                        Log.d("isVideocall1", String.valueOf(isVideoCallinProgress));
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        intent.putExtra("username", pat_id);
                                        intent.putExtra("password", dobyyyymmdd);
                                        intent.putExtra("appid", a_id);
                                        intent.putExtra("drid", Constant.doctorid);
                                        intent.putExtra("dremail", dremail);
                                        intent.putExtra("patname", pat_name);
                                        intent.putExtra("patgender", gender);
                                        intent.putExtra("patemail", accountemail);
                                        intent.putExtra("patage", pat_age);
                                        intent.putExtra("type", type);
                                        intent.putExtra("token", "");
                                        intent.putExtra("tokensecret", "");
                                        intent.putExtra("mode", islive);
                                        intent.putExtra("allowtojoin", "0");
                                        activity.startActivityForResult(intent, 230);
                                    }
                                }, 500);
                            }
                        }).setIcon(R.drawable.alert_icon);
                alertDialog = builder.create();

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        alertDialog = null;
                        mCallRingPlayer.stop();
                    }
                });
                if (!isVideoCallinProgress) {
                    if (mCallRingPlayer != null) {
                        if (!mCallRingPlayer.isPlaying()) {
                            mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                            mCallRingPlayer.setLooping(true);
                            mCallRingPlayer.start();
                        }

                    } else {
                        mCallRingPlayer = MediaPlayer.create(activity, R.raw.callring);
                        mCallRingPlayer.setLooping(true);
                        mCallRingPlayer.start();
                    }
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        });
    }

}
