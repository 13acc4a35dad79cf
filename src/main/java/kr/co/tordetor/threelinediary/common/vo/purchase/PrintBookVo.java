/*
 * Holds one print-book order on top of MakingBookVo's diary page range: cover version, cover image
 * and thumbnail, discount rate, won discount, coupon key, bill status, quantity, price and tid.
 * The public constructor fills the cover fields from a BookCoverVo and folds an optional coupon
 * into either the rate or the won amount. toMap adds the order fields to the map built by the
 * parent's toMap. getSize turns the page range into an even page count.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.aws.IFAwsPdf;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class PrintBookVo extends MakingBookVo
{
	public static final String DB_KEY_VER = "ver";
	public static final String DB_KEY_DISCOUNT = "dc";
	public static final String DB_KEY_COVER = "cover";
	public static final String DB_KEY_COVER_THUMB = "thumb";
	public static final String DB_KEY_TID = "tid";
	public static final String DB_KEY_QUANTITY = "quantity";
	public static final String DB_KEY_PRICE = "price";
	public static final String DB_KEY_BILL_STATUS = "billStatus";
	public static final String DB_KEY_COUPON = "coupon";
	public static final String DB_KEY_DISCOUNT_WON = "dcWon";

	private long ver;	// 표지 버전
	private int dc;	// 할인율
	private String cover;	// 표지 커버 이미지
	private String thumb;	// 표지 썸네일 이미지
	/**
	 * New orders start at "Request"; the BillStatus interface below holds further status strings
	 * for this field.
	 */
	private String billStatus = "Request";	// 결재현황

	private long quantity;	// 구매 수량
	private long price;	// 구매 가격

	private String tid;
	private String coupon;
	private int dcWon;				// 할인 금액 (원단위)

	public PrintBookVo()
	{
		super();
	}

	/**
	 * diaryUserVo and bookCoverVo must be non-null because both are dereferenced. couponVo may be
	 * null, in which case dc is just priceDc and no coupon key is kept.
	 */
	public PrintBookVo(int ver, DiaryUserVo diaryUserVo, DiaryBookVo diaryBookVo, int startRangePage, int endRangePage, int priceDc, BookCoverVo bookCoverVo, CouponVo couponVo)
	{
		super(diaryUserVo, diaryBookVo, startRangePage, endRangePage, diaryUserVo.getMembership());
		setVer(ver);
		setDc(priceDc);
		setCover(bookCoverVo.getCoverId());
		setThumb(bookCoverVo.getThumb());
		if (couponVo != null)
		{
			setCoupon(couponVo.getKey());
			// A PrintPercent coupon adds to the base rate, so priceDc 10 with value 5 gives dc 15.
			// A PrintPrice coupon sets dcWon to its value and leaves dc at priceDc. Any other type
			// only records the coupon key. The type must be non-null, since a switch on a null
			// String throws NullPointerException.
			switch (couponVo.getType())
			{
				case "PrintPercent":
					setDc(priceDc + couponVo.getValue());
					break;
				case "PrintPrice":
					setDcWon(couponVo.getValue());
					break;
			}
		}
	}

	/**
	 * Unlike the public constructor, this passes no membership to the parent and leaves the cover,
	 * discount and coupon fields at their defaults.
	 */
	protected PrintBookVo(DiaryUserVo diaryUserVo, DiaryBookVo diaryBookVo, int startRangePage, int endRangePage)
	{
		super(diaryUserVo, diaryBookVo, startRangePage, endRangePage);
	}

	public long getVer()
	{
		return ver;
	}

	public void setVer(long ver)
	{
		this.ver = ver;
	}

	public int getDc()
	{
		return dc;
	}

	public void setDc(int dc)
	{
		this.dc = dc;
	}

	public String getCover()
	{
		return cover;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public String getThumb()
	{
		return thumb;
	}

	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public String getBillStatus()
	{
		return billStatus;
	}

	public void setBillStatus(String billStatus)
	{
		this.billStatus = billStatus;
	}

	public long getQuantity()
	{
		return quantity;
	}


	public void setQuantity(long quantity)
	{
		this.quantity = quantity;
	}

	public long getPrice()
	{
		return price;
	}

	public void setPrice(long price)
	{
		this.price = price;
	}

	public String getTid()
	{
		return tid;
	}

	public void setTid(String tid)
	{
		this.tid = tid;
	}

	public String getCoupon()
	{
		return coupon;
	}

	public void setCoupon(String coupon)
	{
		this.coupon = coupon;
	}

	public int getDcWon()
	{
		return dcWon;
	}

	public void setDcWon(int dcWon)
	{
		this.dcWon = dcWon;
	}

	/**
	 * Excluded from both Firebase mappers, so it is not read as a property named map. This
	 * override adds no entry for quantity, price or tid.
	 */
	@Exclude
	@com.google.firebase.firestore.Exclude
	@Override
	public FBHashMap toMap()
	{
		final FBHashMap hashMap = super.toMap();
		hashMap.put(DB_KEY_VER, ver);
		hashMap.put(DB_KEY_DISCOUNT, dc, 0);
		hashMap.put(DB_KEY_COVER, cover);
		hashMap.put(DB_KEY_COVER_THUMB, thumb);
		hashMap.put(DB_KEY_BILL_STATUS, billStatus);
		hashMap.put(DB_KEY_COUPON, coupon);
		hashMap.put(DB_KEY_DISCOUNT_WON, dcWon, 0);

		return hashMap;
	}

	@Exclude
	@com.google.firebase.firestore.Exclude
	public int getSize()
	{
		// The range is inclusive: start 3 and end 10 give 8 pages, which are returned as is, while
		// end 11 gives 9 pages, rounded up to 10.
		final int pageCount = getDiaryRangeEndPage() - getDiaryRangeStartPage() + 1;
		return pageCount + pageCount % 2;	// 페이지 수를 짝수로 맞춘다.
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "(" + key + ")[tid: " + tid + ", ver: " + ver + ", dc: " + dc + ", cover: " + cover + " : " + thumb + "]";
	}

	/**
	 * Extends the status constants of IFAwsPdf.Status with refund and pending values; billStatus
	 * holds these as plain strings.
	 */
	public interface BillStatus extends IFAwsPdf.Status
	{
		String REFUND = "Refunded";

		String PENDING = "Pending";
	}
}
