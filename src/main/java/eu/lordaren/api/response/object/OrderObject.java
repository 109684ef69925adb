/*
 * Holds one order as the API returns it. That covers header data such as numbers, dates, payment,
 * shipping, addresses and contact, plus money and weight totals, and lists of order lines and VAT
 * rates. The object moves as Java Serializable or as an Android Parcel. writeToParcel and
 * createFromParcel walk the same fields in the same order and hand the two lists to the CREATOR of
 * OrderLineObject and of OrderVatRateObject. Orders are identified by number alone in equals and
 * hashCode, and getOrderLineList copies that number into each line it returns.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Object to store order details.
 */
public class OrderObject implements Serializable, Parcelable
{
    public static final Parcelable.Creator<OrderObject> CREATOR = new Parcelable.Creator<OrderObject>()
    {
        @Override
        public OrderObject createFromParcel(Parcel in)
        {
            return new OrderObject(in);
        }

        @Override
        public OrderObject[] newArray(int size)
        {
            return new OrderObject[size];
        }
    };

    private static final long serialVersionUID = 2L;
    
    /**
     * A null sentinel meaning that no total weight is known; hasTotalWeight and the parcel code
     * both test against it.
     */
    private static final BigDecimal WEIGHT_NOT_SET = null;

    public OrderObject()
    {
    }

    /**
     * Every field is read in the order writeToParcel wrote it, so a parcel laid out any other way
     * would shift every later read.
     */
    public OrderObject(Parcel in)
    {
        createFromParcel(in);
    }
    
    /**
     * Order number.
     */
    private String OrderNumber;
    
    private String OrderCustomerNumber;
    
    private int OrderLineCount;
    
    private Date OrderCreateDate;
    
    /**
     * Expected ship date of order.
     */
    private Date OrderExpectedShipDate;
    
    /**
     * Order payment type.
     */
    private String OrderPayment;
    
    /**
     * Order delivery condition.
     */
    private String OrderShippingCondition;
    
    /**
     * User's country.
     */
    private String OrderCountry;

    /**
     * Credit Control Status of user.
     */
    private String CreditControlStatus;

    /**
     * Execution or Delivery Lock
     */
    private String DeliveryLock;

    /**
     * Transport weight of order.
     */
    private BigDecimal TotalWeight = WEIGHT_NOT_SET;

    /**
     * Transport net value of order.
     */
    private BigDecimal TransportNetPrice;

    /**
     * Transport gross value of order.
     */
    private BigDecimal TransportGrossPrice;

    /**
     * Order total net value description in currency.
     */
    private BigDecimal NetValue;

    /**
     * Order total gross value description in currency.
     */
    private BigDecimal GrossValue;
    
    /**
     * Order currency.
     */
    private String OrderCurrency;

    /**
     * Order line currency.
     */
    private String OrderLineCurrency;
    
    /**
     * Order contact's number.
     */
    private String ContactPersonNumber;
    
    /**
     * Order contact's first name.
     */
    private String ContactPersonName;
    
    /**
     * Order contact's last name.
     */
    private String ContactPersonLastName;

    /**
     * Order invoice address.
     */
    private String OrderInvoiceAddress;
    
    /**
     * Order payer address.
     */
    private String OrderPayerAddress;
    
    /**
     * Order shipping address.
     */
    private String OrderShippingAddress;
    
    /**
     * Flag shows if transport price is set manually
     */
    private boolean TransportManualPrice;
    
    /**
     * List of the ordered items.
     */
    private ArrayList<OrderLineObject> OrderItemList;
    
    /**
     * Order containing VAT rates.
     */
    private ArrayList<OrderVatRateObject> VatRates;
    
    /**
     * For getting order VAT rates.
     * 
     * @return VAT rates.
     */
    public ArrayList<OrderVatRateObject> getOrderVatRateList()
    {
        return VatRates;
    }
    
    public String getOrderCustomerNumber()
    {
        return OrderCustomerNumber;
    }
    
    public int getOrderLineCount()
    {
        return OrderLineCount;
    }
    
    public Date getOrderCreateDate()
    {
        return OrderCreateDate;
    }
    
    /**
     * Returns the expected ship date.
     */
    public Date getOrderDateSet()
    {
        return OrderExpectedShipDate;
    }
    
    /**
     * True once TotalWeight holds a value. The comparison is a reference check against the null
     * sentinel, so it amounts to a null check.
     */
    public boolean hasTotalWeight()
    {
        return WEIGHT_NOT_SET != TotalWeight;
    }
    
    public BigDecimal getTotalWeight()
    {
        return TotalWeight;
    }

    public void setTotalWeight(BigDecimal totalWeight)
    {
        this.TotalWeight = totalWeight;
    }
    
    public String getOrderPaymentType()
    {
        return OrderPayment;
    }
    
    public String getOrderShippingCondition()
    {
        return OrderShippingCondition;
    }
    
    /**
     * Only null counts as absent; an empty string still returns true.
     */
    public boolean hasOrderCountry()
    {
        return OrderCountry != null;
    }
    
    public String getOrderCountry()
    {
        return OrderCountry;
    }
    
    /**
     * As with hasOrderCountry, only null counts as absent.
     */
    public boolean hasDeliveryLock()
    {
        return DeliveryLock != null;
    }
    
    public String getDeliveryLock()
    {
        return DeliveryLock;
    }
    
    public BigDecimal getNetValue()
    {
        return NetValue;
    }
    
    public BigDecimal getGrossValue()
    {
        return GrossValue;
    }
    
    public BigDecimal getTransportNetPrice()
    {
        return TransportNetPrice;
    }
    
    public BigDecimal getTransportGrossPrice()
    {
        return TransportGrossPrice;
    }
    
    public boolean getTransportManualPrice()
    {
        return true == TransportManualPrice;
    }
    
    public String getContactPersonNumber()
    {
        return ContactPersonNumber;
    }
    
    public String getContactPersonName()
    {
        return ContactPersonName;
    }
    
    public String getContactPersonLastName()
    {
        return ContactPersonLastName;
    }
    
    public String getOrderInvoiceAddress()
    {
        return OrderInvoiceAddress;
    }
    
    public String getOrderPayerAddress()
    {
        return OrderPayerAddress;
    }
    
    public String getOrderShippingAddress()
    {
        return OrderShippingAddress;
    }
    
    public String getOrderNumber()
    {
        return OrderNumber;
    }
    
    public String getOrderCurrency()
    {
        return OrderCurrency;
    }

    public String getOrderLineCurrency()
    {
        return OrderLineCurrency;
    }

    public String getCreditControlStatus()
    {
        return CreditControlStatus;
    }

    /**
     * False for both a null and an empty line list. getOrderLineList needs a non-null list, so
     * this check can guard the call.
     */
    public boolean hasOrderLineList()
    {
        return OrderItemList != null && (OrderItemList.size() > 0);
    }
    
    /**
     * Returns a new list holding the same line objects, after writing this order's number into
     * each of them, so the lines inside OrderItemList change too. For order "A100" with two lines,
     * both lines then report "A100" from getOrderNumber.
     */
    public ArrayList<OrderLineObject> getOrderLineList()
    {
        ArrayList<OrderLineObject> orderLines = new ArrayList<>(OrderItemList.size());

        for (OrderLineObject orderLineObject : OrderItemList) {
            orderLineObject.setOrderNumber(getOrderNumber());
            orderLines.add(orderLineObject);
        }

        return orderLines;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object object)
    {
        // Orders match on number alone. A String also matches when it equals the number, so an
        // order numbered "A100" equals "A100". The number on this side must be non-null.
        if(object instanceof OrderObject){
            return getOrderNumber().equals(((OrderObject)object).getOrderNumber());
        }

        if(object instanceof String){
            return getOrderNumber().equals(object);
        }

        return super.equals(object);
    }

    @Override
    public int hashCode()
    {
        // The number's hash, as equals compares numbers.
        return OrderNumber != null ? OrderNumber.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match createFromParcel field for field.
        dest.writeString(OrderNumber);
        dest.writeString(OrderCustomerNumber);
        dest.writeSerializable(OrderCreateDate);
        dest.writeSerializable(OrderExpectedShipDate);
        dest.writeString(OrderPayment);
        dest.writeString(OrderShippingCondition);
        dest.writeString(OrderCountry);
        dest.writeString(DeliveryLock);

        // A null weight is written as "", which createFromParcel turns back into WEIGHT_NOT_SET.
        // toPlainString never yields "", so a real weight and a missing one stay apart.
        if (null != TotalWeight) {
            dest.writeString(TotalWeight.toPlainString());
        } else {
            dest.writeString("");
        }

        dest.writeString(OrderCurrency);
        dest.writeString(OrderLineCurrency);
        dest.writeString(ContactPersonNumber);
        dest.writeString(ContactPersonName);
        dest.writeString(ContactPersonLastName);
        dest.writeString(OrderInvoiceAddress);
        dest.writeString(OrderPayerAddress);
        dest.writeString(OrderShippingAddress);
        // Unlike TotalWeight, these four amounts have no empty-string encoding. Each must be
        // non-null to be written, and the read side parses each with new BigDecimal.
        dest.writeString(TransportNetPrice.toPlainString());
        dest.writeString(TransportGrossPrice.toPlainString());
        dest.writeString(NetValue.toPlainString());
        dest.writeString(GrossValue.toPlainString());
        // The count is written as it was received; it is not derived from the size of
        // OrderItemList.
        dest.writeInt(OrderLineCount);
        // Each line is written by OrderLineObject.writeToParcel, including its ProductObject
        // fields, and createTypedArrayList with the matching CREATOR reads them back.
        dest.writeTypedList(OrderItemList);
        dest.writeTypedList(VatRates);
        dest.writeString(CreditControlStatus);
        // Boxed as a Boolean; the read side casts the result of readValue back.
        dest.writeValue(TransportManualPrice);
    }

    private void createFromParcel(Parcel in)
    {
        OrderNumber = in.readString();
        OrderCustomerNumber = in.readString();
        OrderCreateDate = (Date) in.readSerializable();
        OrderExpectedShipDate = (Date) in.readSerializable();
        OrderPayment = in.readString();
        OrderShippingCondition = in.readString();
        OrderCountry = in.readString();
        DeliveryLock = in.readString();

        // Reading the weight: "" gives the null sentinel, and any other string, such as "12.500",
        // is parsed into a BigDecimal.
        final String totalWeightString = in.readString();

        if ("".equals(totalWeightString)) {
            TotalWeight = WEIGHT_NOT_SET;
        } else {
            TotalWeight = new BigDecimal(totalWeightString);
        }

        OrderCurrency = in.readString();
        OrderLineCurrency = in.readString();
        ContactPersonNumber = in.readString();
        ContactPersonName = in.readString();
        ContactPersonLastName = in.readString();
        OrderInvoiceAddress = in.readString();
        OrderPayerAddress = in.readString();
        OrderShippingAddress = in.readString();
        TransportNetPrice = new BigDecimal(in.readString());
        TransportGrossPrice = new BigDecimal(in.readString());
        NetValue = new BigDecimal(in.readString());
        GrossValue = new BigDecimal(in.readString());
        OrderLineCount = in.readInt();
        OrderItemList = in.createTypedArrayList(OrderLineObject.CREATOR);
        VatRates = in.createTypedArrayList(OrderVatRateObject.CREATOR);
        CreditControlStatus = in.readString();
        // Casts the value stored by writeValue back to Boolean and unboxes it into the primitive
        // field.
        TransportManualPrice = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public String toString()
    {
        return "OrderObject(" + getOrderNumber() + ")";
    }
}
