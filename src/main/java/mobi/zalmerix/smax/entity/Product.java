/*
 * Pairs a product id with int resource ids for its name and description; the constructor sets all
 * three public fields.
 */
package mobi.zalmerix.Smax.entity;

public class Product {
    public String mId;
    public int mNameRes;
    public int mDescrRes;

    public Product(String id, int nameRes, int descriptionRes){
        this.mId = id;
        this.mNameRes = nameRes;
        this.mDescrRes = descriptionRes;
    }
}
