/*
 * Holds references to one pin card's child views, so callers reach them through getters instead of
 * looking them up again. The three-argument constructor sets the picture and the head image, and
 * every other reference is filled by its setter. The scroll view reads the image, head picture and
 * board text to estimate a card's height and to release or load its picture. recycle drops the
 * bitmaps of the two image views.
 */
package com.norsazo.favorite.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PictureWallLinearLayout extends LinearLayout {
	
	public PictureWallLinearLayout(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }
  
     
    public PictureWallLinearLayout(Context context) {   
        super(context);  
    }
    
    /**
     * Only the picture and the head image are set here; the remaining references stay null until
     * their setters run.
     */
    public PictureWallLinearLayout(Context context,PictureWallImageView pictureWallImageView,DefaultImageView headPic) {   
        super(context);
        this.imageView = pictureWallImageView;
        this.headPic = headPic;
    }
    
    /**
     * The scroll view calls this for every card when it loads or releases images, so a card whose
     * image view is never set fails there.
     */
    public PictureWallImageView getImageView() {
		return imageView;
	}

	public void setImageView(PictureWallImageView imageView) {
		this.imageView = imageView;
	}
	
	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	/**
	 * The head picture's bottom is one of the three values the scroll view adds up as a card's
	 * height.
	 */
	public DefaultImageView getHeadPic() {
		return headPic;
	}

	public void setHeadPic(DefaultImageView headPic) {
		this.headPic = headPic;
	}
	
	public TextView getImageUser() {
		return imageUser;
	}

	public void setImageUser(TextView imageUser) {
		this.imageUser = imageUser;
	}
	
	/**
	 * The board text's bottom is the third value in the scroll view's height estimate for a card.
	 */
	public TextView getImageBoard() {
		return imageBoard;
	}

	public void setImageBoard(TextView imageBoard) {
		this.imageBoard = imageBoard;
	}
	
	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}
	
	public TextView getRepinCount() {
		return repinCount;
	}

	public void setRepinCount(TextView repinCount) {
		this.repinCount = repinCount;
	}

	public TextView getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(TextView likeCount) {
		this.likeCount = likeCount;
	}

	public TextView getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(TextView commentsCount) {
		this.commentsCount = commentsCount;
	}

	public ImageView getRepinIcon() {
		return repinIcon;
	}

	public void setRepinIcon(ImageView repinIcon) {
		this.repinIcon = repinIcon;
	}

	public ImageView getLikeIcon() {
		return likeIcon;
	}

	public void setLikeIcon(ImageView likeIcon) {
		this.likeIcon = likeIcon;
	}

	public ImageView getCommentsView() {
		return commentsView;
	}

	public void setCommentsView(ImageView commentsView) {
		this.commentsView = commentsView;
	}
	
	public TextView getPinContent() {
		return pinContent;
	}

	public void setPinContent(TextView pinContent) {
		this.pinContent = pinContent;
	}
	
	public LinearLayout getStatusLL() {
		return statusLL;
	}

	public void setStatusLL(LinearLayout statusLL) {
		this.statusLL = statusLL;
	}

	public void setPin(LinearLayout pin){
    	this.pin = pin;
    }
 
    public LinearLayout getPin(){
    	return this.pin;
    }
    
    public RelativeLayout getUserRL() {
		return userRL;
	}

	public void setUserRL(RelativeLayout userRL) {
		this.userRL = userRL;
	}
	
	public LinearLayout getPinInfoLL() {
		return pinInfoLL;
	}

	public void setPinInfoLL(LinearLayout pinInfoLL) {
		this.pinInfoLL = pinInfoLL;
	}

	public RelativeLayout getFromRL() {
		return fromRL;
	}

	public void setFromRL(RelativeLayout fromRL) {
		this.fromRL = fromRL;
	}

	/**
     * 回收图片资源
     */
    public void recycle(){
    	// Each view is null-checked because either one may never have been set; clearing the
    	// bitmap does not reset the picture's hasSetImage flag.
    	if(imageView!=null)
    		imageView.setImageBitmap(null);
    	if(headPic!=null)
    		headPic.setImageBitmap(null);
    }
   
	/**
	 * Plain references to views that live in the card's layout; nothing here adds them to this
	 * layout.
	 */
	private LinearLayout linearLayout;
	private LinearLayout pin;
	private RelativeLayout relativeLayout;
	private PictureWallImageView imageView;
	private DefaultImageView headPic;
	private TextView imageUser;
	private TextView imageBoard;
	private TextView repinCount;
	private TextView likeCount;
	private TextView commentsCount;
	private ImageView repinIcon;
	private ImageView likeIcon;
	private ImageView commentsView;
	private TextView pinContent;
	private LinearLayout statusLL;
	private RelativeLayout userRL;
	private LinearLayout pinInfoLL;
	private RelativeLayout fromRL;
	
}
