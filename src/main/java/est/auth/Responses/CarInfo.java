/*
 * Tracks a car's selected brand, model line, model, color, regnum mask, year and regnum.
 * saveSnapshot copies these into saved fields so that hasChanges can report edits made since then.
 * setRegnum may store a stripped regnum while keeping the raw string it came from.
 * getDisplayRegnum then returns either that raw string or the stored regnum formatted through the
 * selected mask. Everything except the snapshot and the modified flag travels as a Parcelable.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarInfo implements Parcelable {
    private CarBrand brand;
    private CarModel model;
    private CarModelLine modelLine;
    private CarRegnumMask regnumMask;
    private  CarColor color;

    private Integer year = null;
    private String regnum = null;

    /**
     * Snapshot fields are filled only by saveSnapshot and read only by hasChanges; they are not
     * parcelled.
     */
    private CarBrand savedBrand = null;
    private CarModel savedModel = null;
    private CarModelLine savedModelLine = null;
    private CarRegnumMask savedRegnumMask = null;
    private CarColor savedColor = null;
    private Integer savedYear = null;
    private String savedRegnum = null;
    /**
     * While set, this forces hasChanges to return true; saveSnapshot does not clear it.
     */
    private  boolean modified = false;

    private boolean verified = false;
    /**
     * Holds the first regnum containing '[' that was passed to setRegnum while regnum was still
     * null. It is kept unstripped for display.
     */
    private String rawRegnum = null;

    private ArrayList<CarRegnumMask> masks = null;

    public CarInfo() {
    }

    private CarInfo(Parcel in)
    {
        brand = in.readParcelable(CarBrand.class.getClassLoader());
        model = in.readParcelable(CarModel.class.getClassLoader());
        modelLine = in.readParcelable(CarModelLine.class.getClassLoader());
        regnumMask = in.readParcelable(CarRegnumMask.class.getClassLoader());
        color = in.readParcelable(CarColor.class.getClassLoader());

        // Each nullable value is preceded by a 1/0 presence flag, mirroring writeToParcel.
        year = (in.readInt() == 1) ? in.readInt() : null;
        regnum = (in.readInt() == 1) ? in.readString() : null;

        masks = in.readArrayList(CarInfo.class.getClassLoader());
        verified = in.readInt() == 1;
        rawRegnum = in.readString();
    }

    public CarBrand getBrand() {
        return brand;
    }

    public void setBrand(CarBrand brand) {
        this.brand = brand;
    }

    public CarModel getModel() {
        return model;
    }

    public void setModel(CarModel model) {
        this.model = model;
    }

    public CarModelLine getModelLine() {
        return modelLine;
    }

    public void setModelLine(CarModelLine modelLine) {
        this.modelLine = modelLine;
    }

    public CarRegnumMask getRegnumMask() {
        return regnumMask;
    }

    public void setRegnumMask(CarRegnumMask regnumMask) {
        this.regnumMask = regnumMask;
    }

    public CarColor getColor() {
        return color;
    }

    public void setColor(CarColor color) {
        this.color = color;
    }

    /**
     * Object fields are compared by reference, so swapping a brand for an equal but distinct
     * instance still counts as a change. Year is checked in both directions so a null on either
     * side is handled. Regnums are compared after stripping non-alphanumerics, so "A 123" against
     * a saved "A123" is no change. An empty regnum against a null saved one is no change either,
     * because null strips to "".
     */
    public boolean hasChanges() {
        boolean changed = brand != savedBrand || modelLine != savedModelLine || model != savedModel || color != savedColor ||
                regnumMask != savedRegnumMask || modified || (year != null && !year.equals(savedYear)) ||
                (savedYear != null && !savedYear.equals(year));

        if (regnum != null && !stripNonAlphanumeric(regnum).equals(stripNonAlphanumeric(savedRegnum)) ||
                savedRegnum != null && !stripNonAlphanumeric(savedRegnum).equals(stripNonAlphanumeric(regnum))) {
            changed = true;
        }
        return changed;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getRegnum() {
        return regnum;
    }

    /**
     * Only the first bracketed value set while regnum is null is stripped; later calls store the
     * string as given. Example: setRegnum("a1[77]") on a fresh object stores "a177" and keeps
     * "a1[77]" as rawRegnum.
     */
    public void setRegnum(String regnum) {
        if (this.regnum == null && regnum != null && regnum.contains("[")) {
            this.regnum = stripNonAlphanumeric(regnum);
            if (rawRegnum == null) {
                rawRegnum = regnum;
            }
        } else {
            this.regnum = regnum;
        }
    }

    /**
     * Copies references, not objects, which is what lets hasChanges compare them with !=.
     */
    public void saveSnapshot() {
        this.savedBrand = this.brand;
        this.savedModel = this.model;
        this.savedModelLine = this.modelLine;
        this.savedRegnumMask = this.regnumMask;
        this.savedColor = this.color;
        this.savedYear = this.year;
        this.savedRegnum = this.regnum;
    }

    public ArrayList<CarRegnumMask> getMasks() {
        return masks;
    }

    public void setMasks(ArrayList<CarRegnumMask> masks) {
        this.masks = masks;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Returns rawRegnum only while the stored regnum still equals its stripped form. If the regnum
     * was changed since, or no raw value exists, the stored value is formatted through the mask
     * instead. Example: raw "a1[77]" with regnum "a177" returns "a1[77]" as is, not uppercased.
     */
    public String getDisplayRegnum() {
        if (rawRegnum == null) {
            String regnum_ = formatRegnum(regnum);
            return (regnum_);
        }
        String s = stripNonAlphanumeric(rawRegnum);
        if (!s.equals(regnum)) {
            return formatRegnum(regnum);
        }
        return rawRegnum;
    }

    /**
     * Null passes through unchanged; without a mask, the input is only uppercased.
     */
    public String formatRegnum(String regnum) {
        if (regnum == null) {
            return (regnum);
        }
        if (regnumMask != null) {
            String mask = regnumMask.getMask();
            regnum = applyMask(keepAlphanumeric(regnum), mask);
        }

        return (regnum.toUpperCase());
    }

    /**
     * Unlike stripNonAlphanumeric, this needs a non-null input; formatRegnum checks for null
     * before calling it.
     */
    public static String keepAlphanumeric(String str) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    // '0' and 'L' in the mask take input characters; missing ones become "0" / "X" placeholders
    private String applyMask(String formatted, String mask) {
        boolean complete = true;
        StringBuilder builder = new StringBuilder();
        StringBuilder suffixBuilder = new StringBuilder();
        // i walks the mask and j walks the input. While input remains, '0' or 'L' takes the next
        // input character, spaces are dropped and other mask characters are copied. Once input
        // runs out, only placeholders and brackets go to the suffix, and it is kept only if no
        // placeholder went unfilled. Example with mask "L000LL[000]": input "A123BC777" gives
        // "A123BC[777]". Input "A123BC77" gives "A123BC[77", because the missing digit drops the
        // suffix "0]".
        for (int i = 0, j = 0; i < mask.length() && j < mask.length(); i++) {
            char ch = mask.charAt(i);
            if (j < formatted.length()) {
                if (ch == '0' || ch == 'L') {
                    builder.append(formatted.charAt(j));
                    j++;
                } else if (ch != ' ') {
                    builder.append(ch);
                }
            } else {
                if (ch == '0' || ch == 'L') {
                    if (ch == '0')
                        suffixBuilder.append("0");
                    else
                        suffixBuilder.append("X");
                    complete = false;
                } else if (ch == '[' || ch == ']') {
                    suffixBuilder.append(ch);
                }
            }
        }
        if (complete) {
            builder.append(suffixBuilder);
        }
        return builder.toString();
    }

    /**
     * Returns "" for null, which lets hasChanges compare null regnums without extra checks.
     */
    private String stripNonAlphanumeric(String str) {
        StringBuilder builder = new StringBuilder();
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    builder.append(ch);
                }
            }
        }
        return builder.toString();
    }

    public static final Parcelable.Creator<CarInfo> CREATOR =
            new Parcelable.Creator<CarInfo>()
            {
                public CarInfo createFromParcel(Parcel in) {
                    return new CarInfo(in);
                }

                public CarInfo[] newArray(int size) {
                    return new CarInfo[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * The snapshot and the modified flag are not written, so a recreated instance compares against
     * null saved values until saveSnapshot runs again.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(brand, flags);
        out.writeParcelable(model, flags);
        out.writeParcelable(modelLine, flags);
        out.writeParcelable(regnumMask, flags);
        out.writeParcelable(color, flags);

        if (year != null) {
            out.writeInt(1);
            out.writeInt(year);
        } else {
            out.writeInt(0);
        }
        if (regnum != null) {
            out.writeInt(1);
            out.writeString(regnum);
        } else {
            out.writeInt(0);
        }
        out.writeList(masks);
        out.writeInt(verified ? 1 : 0);
        out.writeString(rawRegnum);
    }
}
