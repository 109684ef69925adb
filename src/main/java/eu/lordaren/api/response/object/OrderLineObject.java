/*
 * Extends the product data of ProductObject with the details of one order line: number, item id,
 * amount, price, value, weight, currency, completeness and delivery amounts by date. Parcelling
 * runs in two stages. The parent's fields go first through super.writeToParcel and
 * super.createFromParcel, then this class's fields follow in a fixed order that the read side
 * repeats exactly. OrderObject writes its lines with writeTypedList, restores them through
 * CREATOR, and stamps its own number onto each line through setOrderNumber.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderLineObject extends ProductObject implements Serializable, Parcelable
{

    public static final Parcelable.Creator<OrderLineObject> CREATOR = new Parcelable.Creator<OrderLineObject>()
    {
        @Override
        public OrderLineObject createFromParcel(Parcel in)
        {
            return new OrderLineObject(in);
        }

        @Override
        public OrderLineObject[] newArray(int size)
        {
            return new OrderLineObject[size];
        }
    };

    private static final long serialVersionUID = 3L;

    public OrderLineObject()
    {

    }

    /**
     * Runs the no-argument constructor, then fills the fields from the parcel. The overridden
     * createFromParcel is the one that runs here, so both the parent's and this class's fields are
     * read.
     */
    protected OrderLineObject(Parcel in)
    {
        this();
        createFromParcel(in);
    }

    /**
     * Order number.
     */
    private String OrderNumber;

    /**
     * Identifier of item in order.
     */
    private int OrderItemId;

    /**
     * Amount of ordered products.
     */
    private int Amount;

    /**
     * Price of product.
     */
    private BigDecimal Price;

    /**
     * Value.
     */
    private BigDecimal Value;

    /**
     * Order line weight.
     */
    private BigDecimal OrderLineWeight;

    /**
     * Currency.
     */
    private String OrderLineCurrency;

    /**
     * Order line completeness status.
     */
    private boolean OrderLineCompleteness;

    /**
     * List of product delivery time objects
     */
    private ArrayList<DeliveryTimeObject> AmountByDate;

    public String getOrderNumber()
    {
        return OrderNumber;
    }

    /**
     * Sets the order number; the owning order uses it to pass its own number
     * on to each of its order lines.
     *
     * @param orderNumber - order number
     */
    public void setOrderNumber(String orderNumber)
    {
        OrderNumber = orderNumber;
    }

    public int getOrderItemId()
    {
        return OrderItemId;
    }

    public int getAmount()
    {
        return Amount;
    }

    public BigDecimal getPrice()
    {
        return Price;
    }

    public BigDecimal getValue()
    {
        return Value;
    }

    public BigDecimal getOrderLineWeight()
    {
        return OrderLineWeight;
    }

    public String getOrderLineCurrency()
    {
        return OrderLineCurrency;
    }

    public boolean getOrderLineCompleteness()
    {
        return OrderLineCompleteness;
    }

    public ArrayList<DeliveryTimeObject> getAmountByDateList()
    {
        return AmountByDate;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(OrderNumber);
        dest.writeInt(OrderItemId);
        dest.writeInt(Amount);
        // The three amounts go out as plain strings, so 1.5E+3 is written as "1500", and they are
        // parsed back with new BigDecimal. Each must be non-null when written.
        dest.writeString(Price.toPlainString());
        dest.writeString(Value.toPlainString());
        dest.writeString(OrderLineWeight.toPlainString());
        dest.writeString(OrderLineCurrency);
        // Boxed as a Boolean so that readValue can return it; the read side casts it back.
        dest.writeValue(OrderLineCompleteness);
        dest.writeList(AmountByDate);
    }

    @Override
    protected void createFromParcel(Parcel in)
    {
        super.createFromParcel(in);
        OrderNumber = in.readString();
        OrderItemId = in.readInt();
        Amount = in.readInt();

        // If any read from here on throws, the exception is swallowed and the remaining fields
        // keep their initial values: null for the objects and false for completeness on a fresh
        // instance.
        try {
            Price = new BigDecimal(in.readString());
            Value = new BigDecimal(in.readString());
            OrderLineWeight = new BigDecimal(in.readString());
            OrderLineCurrency = in.readString();
            OrderLineCompleteness = (Boolean) in.readValue(Boolean.class.getClassLoader());
            AmountByDate = in.readArrayList(DeliveryTimeObject.class.getClassLoader());
        }
        catch (Exception e) { }
    }

    @Override
    public String toString()
    {
        // Prints the order number and item id, for example "OrderLineObject( A100/3 )".
        return "OrderLineObject( " + OrderNumber + "/" + OrderItemId + " )";
    }
}
