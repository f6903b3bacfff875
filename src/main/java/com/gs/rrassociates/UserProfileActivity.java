/*
 * Displays the stored user profile and toggles whether the login id is auto-filled, using the
 * local SQLite database. getDetails reads the first tblUserInfo row into the text views, then
 * reopens the database and sets the checkbox from tblLocalInfo.saveIdPassword, leaving dbUserInfo
 * open for the click handler. Unchecking the box also clears the stored agencyPassword.
 */
package com.gs.rrassociates;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class UserProfileActivity extends AppCompatActivity {

    SQLiteDatabase dbUserInfo;

    TextView txtName;
    TextView txtAddress;
    TextView txtLoginCode;
    TextView txtPhoneNo;
    TextView txtAgencyName;
    CheckBox chkAutoFillLoginId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtName = (TextView) findViewById(R.id.txtUserName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtLoginCode = (TextView) findViewById(R.id.txtLoginCode);
        txtPhoneNo = (TextView) findViewById(R.id.txtMobileNo);
        txtAgencyName = (TextView) findViewById(R.id.txtAgencyName);

        chkAutoFillLoginId = (CheckBox) findViewById(R.id.chkAutoFillLoginId);

        getDetails();




    }

    public void Back(View view) {
        finish();
    }

    /**
     * Must run before chkAutoFillLoginId_clicked, since it leaves open the dbUserInfo handle that
     * method writes through.
     */
    public void getDetails()
    {
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        String qry="Select Name,address,loginCode,phoneNo,agencyName from  tblUserInfo";
        Cursor c=dbUserInfo.rawQuery(qry,null);
        c.moveToLast();
        int records=c.getCount();
        c.moveToFirst();
        // The first row fills the views; an empty table blanks all five.
        if(records>0)
        {
            txtName.setText(c.getString(c.getColumnIndex("Name")).toString().trim());
            txtAddress.setText(c.getString(c.getColumnIndex("address")).toString().trim());
            txtLoginCode.setText(c.getString(c.getColumnIndex("loginCode")).toString().trim());
            txtPhoneNo.setText(c.getString(c.getColumnIndex("phoneNo")).toString().trim());
            txtAgencyName.setText(c.getString(c.getColumnIndex("agencyName")).toString().trim());
        }
        else
        {
            txtName.setText("");
            txtAddress.setText("");
            txtLoginCode.setText("");
            txtPhoneNo.setText("");
            txtAgencyName.setText("");
        }
        c.close();
        dbUserInfo.close();

        // This second handle is left open so that chkAutoFillLoginId_clicked can write through
        // dbUserInfo.
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
         qry="Select saveIdPassword from  tblLocalInfo";
         c=dbUserInfo.rawQuery(qry,null);
        c.moveToLast();
         records=c.getCount();
        c.moveToFirst();
        if(records>0)
        {
            // Compared after trimming and upper-casing, so yes or Yes also checks the box; any
            // other value or an empty table leaves it unchecked.
            String tmpValue=c.getString(c.getColumnIndex("saveIdPassword")).toString().trim().toUpperCase();
            if(tmpValue.equals("YES")){
                chkAutoFillLoginId.setChecked(true);
            }
            else
            {
                chkAutoFillLoginId.setChecked(false);
            }

        }
        else
        {
            chkAutoFillLoginId.setChecked(false);
        }
        c.close();

    }

    /**
     * Updates every row of tblLocalInfo. Turning the option off writes NO and blanks
     * agencyPassword, so a stored password is lost even if the box is checked again.
     */
    public void chkAutoFillLoginId_clicked(View view) {
        if( chkAutoFillLoginId.isChecked())
        {
            dbUserInfo.execSQL("update tblLocalInfo set saveIdPassword='YES'");
        }
        else
        {
            dbUserInfo.execSQL("update tblLocalInfo set saveIdPassword='NO',agencyPassword=''");
        }
    }
}
