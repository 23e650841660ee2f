/*
 * Runs a four-digit PIN keypad and reports the outcome to the activity that started it. Each digit
 * button fills the next empty box, and the delete button clears the last filled one. When the
 * fourth box is filled, the entered code is compared with the expected PIN from the launching
 * intent. A match returns RESULT_OK. A mismatch clears the boxes and counts a failed attempt. On
 * the third failure, the user found by the clinic code is marked blocked in storage and the
 * activity returns RESULT_CANCELED. A touch listener tints each key while it is held down.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.model.User;

public class ValidationPinActivity extends Activity {

    /**
     * Digit keys share one click listener that reads the digit from the button's label, so each
     * label must be exactly the digit it enters.
     */
    Button bt_0, bt_1, bt_2, bt_3, bt_4, bt_5, bt_6, bt_7, bt_8, bt_9, bt_del;
    EditText text_1, text_2, text_3, text_4;
    TextView msg_error;

    /**
     * Used only when blocking, to look up the user whose record gets the blocked flag.
     */
    String codCli;
    String userName;
    LinearLayout mainLayout;
    UserDAO userDAO;
    CliniqueDAO cliniqueDAO;
    /**
     * nbreTextRempli is the number of filled boxes (0 to 4) and picks the next box to write or
     * clear. nbreTest counts wrong complete codes; when it reaches 3 the user is blocked.
     */
    int nbreTextRempli = 0, nbreTest = 0;
    /**
     * CodePin is the expected code. text_Pin is rebuilt from the four boxes each time the fourth
     * digit is entered.
     */
    String text_Pin = "", CodePin = "";

    public User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_validation_pin);

        // The launching intent must carry non-null codCli, codePin and userName extras, because
        // toString() is called on each without a check.
        Intent i = this.getIntent();
        codCli = i.getExtras().get("codCli").toString();
        CodePin = i.getExtras().get("codePin").toString();
        userName = i.getExtras().get("userName").toString();
        bt_1 = (Button) findViewById(R.id.bt_1);
        bt_2 = (Button) findViewById(R.id.bt_2);
        bt_3 = (Button) findViewById(R.id.bt_3);
        bt_4 = (Button) findViewById(R.id.bt_4);
        bt_5 = (Button) findViewById(R.id.bt_5);
        bt_6 = (Button) findViewById(R.id.bt_6);
        bt_7 = (Button) findViewById(R.id.bt_7);
        bt_8 = (Button) findViewById(R.id.bt_8);
        bt_9 = (Button) findViewById(R.id.bt_9);
        bt_0 = (Button) findViewById(R.id.bt_0);
        bt_del = (Button) findViewById(R.id.bt_del);

        text_1 = (EditText) findViewById(R.id.text_1);
        text_2 = (EditText) findViewById(R.id.text_2);
        text_3 = (EditText) findViewById(R.id.text_3);
        text_4 = (EditText) findViewById(R.id.text_4);

        msg_error = (TextView) findViewById(R.id.msg_error);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);


        bt_1.setOnClickListener(mybtnClick);
        bt_2.setOnClickListener(mybtnClick);
        bt_3.setOnClickListener(mybtnClick);
        bt_4.setOnClickListener(mybtnClick);
        bt_5.setOnClickListener(mybtnClick);
        bt_6.setOnClickListener(mybtnClick);
        bt_7.setOnClickListener(mybtnClick);
        bt_8.setOnClickListener(mybtnClick);
        bt_9.setOnClickListener(mybtnClick);
        bt_0.setOnClickListener(mybtnClick);
        bt_del.setOnClickListener(mybtnDelClick);

        // Touch listeners only change the look of the keys and return false, so the click
        // listeners above still receive the taps.
        bt_0.setOnTouchListener(mybtnTouch);
        bt_1.setOnTouchListener(mybtnTouch);
        bt_2.setOnTouchListener(mybtnTouch);
        bt_3.setOnTouchListener(mybtnTouch);
        bt_4.setOnTouchListener(mybtnTouch);
        bt_5.setOnTouchListener(mybtnTouch);
        bt_6.setOnTouchListener(mybtnTouch);
        bt_7.setOnTouchListener(mybtnTouch);
        bt_8.setOnTouchListener(mybtnTouch);
        bt_9.setOnTouchListener(mybtnTouch);
        bt_del.setOnTouchListener(mybtnTouch);

    }

    private View.OnClickListener mybtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button bt = (Button) v;
            msg_error.setText("");
            // With four boxes filled this switch matches no case, but that state does not last,
            // because the check below either resets the count to 0 or finishes the activity.
            switch (nbreTextRempli) {
                case 0:
                    text_1.setText(bt.getText().toString());
                    nbreTextRempli++;
                    break;
                case 1:
                    text_2.setText(bt.getText().toString());
                    nbreTextRempli++;
                    break;
                case 2:
                    text_3.setText(bt.getText().toString());
                    nbreTextRempli++;
                    break;
                case 3:
                    text_4.setText(bt.getText().toString());
                    nbreTextRempli++;
                    break;
            }

            if (nbreTextRempli == 4) {
                // Concatenates the four single-digit boxes in order. For example, 1, 9, 0 and 4
                // give "1904", which must equal CodePin exactly as a string.
                text_Pin = text_1.getText().toString() + text_2.getText().toString() + text_3.getText().toString() + text_4.getText().toString();
                if (!text_Pin.equals(CodePin)) {
                    Toast.makeText(ValidationPinActivity.this, "Code PIN incorrect", Toast.LENGTH_SHORT).show();
                    text_1.setText("");
                    text_2.setText("");
                    text_3.setText("");
                    text_4.setText("");
                    nbreTextRempli = 0;
                    nbreTest++;
                    // Remaining attempts after this failure. For example, the first miss gives 3 −
                    // 1 = 2 and shows "2 tentatives restantes!". The third miss reaches the block
                    // below instead of waiting for more input.
                    int restTest = 3 - nbreTest ;
                    msg_error.setText(String.valueOf(restTest) + " tentatives restantes!");

                } else {

                    // The original intent is sent back unchanged as the result data, so the caller
                    // gets its own extras back.
                    Intent intent = getIntent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
            // Three wrong attempts: block the user
            if (nbreTest == 3) {
                cliniqueDAO = new CliniqueDAO(getBaseContext());
                userDAO = new UserDAO(getBaseContext());
                // The user record is reloaded by clinic code, and only the blocked flag and its
                // timestamp are changed before the record is saved back.
                user = userDAO.getUserByCodeCli(codCli);
                user.setBlocked(true);
                // The block time is stored in whole seconds since the epoch (milliseconds divided
                // by 1000), not in milliseconds.
                user.setDateBlockage(System.currentTimeMillis()/1000L);
                userDAO.updateUser(user);
                Intent intent = getIntent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();

            }
        }
    };

    private View.OnClickListener mybtnDelClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            msg_error.setText("");
            // Clears the box holding the most recent digit and steps the counter back, so the next
            // digit refills that same box. With no boxes filled (count 0) nothing happens.
            switch (nbreTextRempli) {
                case 1:
                    text_1.setText("");
                    nbreTextRempli--;
                    break;
                case 2:
                    text_2.setText("");
                    nbreTextRempli--;
                    break;
                case 3:
                    text_3.setText("");
                    nbreTextRempli--;
                    break;
                case 4:
                    text_4.setText("");
                    nbreTextRempli--;
                    break;
            }


        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation reports RESULT_CANCELED, the same code the caller gets when the user is
        // blocked.
        Intent intent = getIntent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private View.OnTouchListener mybtnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    Button bt = (Button) v;
                    // Get the Drawable for the button
                    final Drawable drawables = bt.getBackground();
                    // An eight-digit #AARRGGBB color, so the tint carries its own alpha. SRC_ATOP
                    // applies it only where the button background is already drawn.
                    final int color = Color.parseColor("#80738ffe");

                    // SRC_ATOP - Draw the source drawable on top of the
                    // destination using only the opaque/alpha areas of the
                    // destination to determine output opacity
                    drawables.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                    /*
                     * It is important that you perform invalidate() on the View
                     * so that the new picture will be displayed.
                     */
                    v.invalidate();

                }
                break;

                // Releasing the key and a cancelled gesture both remove the tint, so a key does
                // not stay highlighted when the finger slides off it.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    Button bt = (Button) v;
                    // Set the Drawable back to normal, here we use
                    // clearColorFilter().
                    bt.getBackground().clearColorFilter();
                    bt.invalidate();

                }
                break;
            }

            return false;
        }

    };
}
