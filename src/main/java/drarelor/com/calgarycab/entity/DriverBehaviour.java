/*
 * Holds one review of a driver or other person, parsed from JSON into string fields, two int
 * fields and a derived review label. The constructor reads every value in one pass, then maps the
 * numeric rating to a text label stored in review. Changing rating later through setRating does
 * not update that label. Getters and setters read and replace single fields with no validation.
 */
package drarelor.com.calgarycab.entity;

import org.json.JSONObject;

public class DriverBehaviour
{
    public String getName() {
        return name;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDescription() {
        return description;
    }

    public String getCustomerContact() {
        return customerContact;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public int getPersonType() {
        return personType;
    }

    public int getRating() {
        return rating;
    }

    public int getIsReplied() {
        return isReplied;
    }

    /**
     * These strings come from same-named or lowercase JSON keys, such as "customername" for
     * customerName; a missing key leaves an empty string.
     */
    String name, customerName, description, customerContact,prcode,referncecode,persontype,prtype, catid,category,reviewDate,person;

    public String getPrcode() {
        return prcode;
    }

    public void setPrcode(String prcode) {
        this.prcode = prcode;
    }

    public String getReferncecode() {
        return referncecode;
    }

    public void setReferncecode(String referncecode) {
        this.referncecode = referncecode;
    }

    public String getPersontype() {
        return persontype;
    }

    public void setPersontype(String persontype) {
        this.persontype = persontype;
    }

    public String getPrtype() {
        return prtype;
    }

    public void setPrtype(String prtype) {
        this.prtype = prtype;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    String customerEmail;
    String personid;

    /**
     * Both ints are filled with optInt, so a missing or non-numeric value becomes 0.
     */
    int personType,rating;


    String id,comment;
    /**
     * Read from the JSON key "isreply" as an int; a missing key gives 0.
     */
    int isReplied;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsReplied(int isReplied) {
        this.isReplied = isReplied;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getPerson() {
        return person;
    }

    public String getReview() {
        return review;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public void setReview(String review) {
        this.review = review;
    }

    /**
     * Text label derived from rating in the constructor; it stays null if the object was null.
     */
    String review;

    public DriverBehaviour(JSONObject object)
    {
        // On null, strings stay null and the ints stay 0.
        if(object==null) return;

        name = object.optString("name");
        customerName = object.optString("customername");
        customerEmail = object.optString("customeremail");
        description = object.optString("description");
        customerContact = object.optString("customercontact");

        category = object.optString("category");
        prcode = object.optString("prcode");
        prtype = object.optString("prtype");
        referncecode = object.optString("referncecode");
        persontype = object.optString("persontype");
        // The review date is kept as received; no date parsing happens here.
        reviewDate = object.optString("reviewdate");
        personid = object.optString("personid");
        catid = object.optString("catid");
        // personType and prtype both read the "prtype" key, one as an int and one as a string; for
        // "prtype": "2" they hold 2 and "2".
        personType = object.optInt("prtype");
        rating = object.optInt("rating");

        id = object.optString("id");
        comment = object.optString("comment");
        isReplied = object.optInt("isreply");

        // Ratings 1 to 4 map to Very Bad, Bad, Good and Pretty Good; any other value falls to
        // Excellent, so a rating of 5 and a missing rating (0) both give "Excellent".
        if(rating == 1)
            review = "Very Bad";
        else if(rating == 2)
            review = "Bad";
        else if(rating == 3)
            review = "Good";
        else if(rating == 4)
            review = "Pretty Good";
        else
            review = "Excellent";
    }

}
