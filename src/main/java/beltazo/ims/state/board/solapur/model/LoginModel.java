/*
 * Holds one student login record returned by the login service and lets it pass between Android
 * components as a Parcelable. The protected constructor rebuilds an instance from a Parcel and
 * writeToParcel flattens it, so both must handle the six string fields in the same order.
 */
package beltazo.ims.state.board.solapur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable{

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would silently swap values between fields.
     */
    protected LoginModel(Parcel in) {
        loginId = in.readString();
        studentId = in.readString();
        studentName = in.readString();
        className = in.readString();
        sectionName = in.readString();
        institutionName = in.readString();
    }
    public LoginModel() {

    }

    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    public String loginId;
    public String studentId;
    public String studentName;
    public String className;
    public String sectionName;
    public String institutionName;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(loginId);
        parcel.writeString(studentId);
        parcel.writeString(studentName);
        parcel.writeString(className);
        parcel.writeString(sectionName);
        parcel.writeString(institutionName);

    }
}
