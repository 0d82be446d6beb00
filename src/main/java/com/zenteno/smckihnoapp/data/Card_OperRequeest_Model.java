/*
 * Holds one card-exchange request row: both card images and their content names, the upload and
 * accept user IDs, status, dates and a memo. newInstance fills every field in one call.
 */
package com.zenteno.smckihnoapp.data;

import android.graphics.drawable.Drawable;

public class Card_OperRequeest_Model {


    public String mReSeq;

    public String mOpSeq;

    public String mSerialnum;

    public Drawable mHopeCard;
    public Drawable mMyCard;
    public String mUploadID;
    public String mAcceptID; //공박 탭 - 다른사람이 보낸 카드의 acceptID;


    /**
     * 원하는 콘템츠명
     */
    public String mHopeCardID;
    /**
     * 자신의 콘텐츠명
     */
    public String mMyCardID;

    /**
     * 승인상태 0 : 승인, 1: 미승인
     */
    public String mStatus;



    /**
     * 카드 보낸 날짜
     */
    public String mOdate;

    public String mEdate;

    public String mMemo;


    /**
     * Copies each argument straight into its matching field with no checks, so nulls pass through.
     * The first argument goes into mReSeq. All the arguments are positional Strings or Drawables,
     * so swapping two of the same type silently swaps their fields.
     */
    public static Card_OperRequeest_Model newInstance(String mRese,String mOpSeq,String mSerialnum,Drawable mHopeCard,Drawable mMyCard,String mUploadID,String mAcceptID,String mHopeCardID ,String mMyCardID,String mStatus,String mOdate,String mEdate,String mMemo){
        Card_OperRequeest_Model card = new Card_OperRequeest_Model();

        card.mReSeq = mRese;
        card.mOpSeq = mOpSeq;
        card.mSerialnum = mSerialnum;
        card.mHopeCard = mHopeCard;
        card.mMyCard = mMyCard;
        card.mUploadID = mUploadID;
        card.mAcceptID = mAcceptID;
        card.mHopeCardID = mHopeCardID;
        card.mMyCardID = mMyCardID;
        card.mStatus = mStatus;
        card.mOdate = mOdate;
        card.mEdate = mEdate;
        card.mMemo = mMemo;



        return card;
    }
}
