package com.TalraVio.model;

import java.io.Serializable;

public class CommentDetail implements Serializable {

	/**
	 * Shared value with Comment and CompositeInfo. Changing it makes previously serialized
	 * CommentDetail objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 46543445L;

	/**
	 * Every item and string extra starts as null. Callers must check for null before comparing or
	 * displaying a value, since nothing here supplies a default.
	 */
	private String itemA;
	private String itemB;
	private String itemC;
	private String itemD;
	private String itemE;
	private String itemF;
	private String itemG;
	private String itemH;
	private String itemI;
	private String itemJ;
	private String itemK;
	private String itemL;
	private String itemM;
	private String itemN;
	private String itemO;
	private String itemP;
	private String itemQ;
	private String itemR;
	private String itemS;
	private String itemT;
	private String itemU;
	private String itemV;
	private String itemW;
	private String itemX;
	private String itemY;
	private String itemZ;

	private String extraA;
	private String extraB;
	private String extraC;
	private String extraD;
	private String extraE;
	private String extraI;
	private String extraK;

	/**
	 * The boolean extras default to false, so a detail built without their setters reads as false
	 * everywhere.
	 */
	private boolean extraF;
	private boolean extraG;
	private boolean extraH;
	private boolean extraJ;

    public String getExtraA() {
        return extraA;
    }

    public void setItemX(String itemX) {
        this.itemX = itemX;
    }

    public String getExtraC() {
        return extraC;
    }

    public void setItemY(String itemY) {
        this.itemY = itemY;
    }

    public String getExtraD() {
        return extraD;
    }

    public void setItemZ(String itemZ) {
        this.itemZ = itemZ;
    }

    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }

    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }

    public void setExtraC(String extraC) {
        this.extraC = extraC;
    }

    public void setExtraD(String extraD) {
        this.extraD = extraD;
    }

    public void setIgnoredH(String ignoredH) {
    }

    public void setIgnoredI(String ignoredI) {
    }

	public String getItemD() {
		return itemD;
	}

    public void setItemD(String itemD) {
        this.itemD = itemD;
    }

    public void setExtraG(boolean extraG) {
        this.extraG = extraG;
    }

    public void setExtraI(String extraI) {
        this.extraI = extraI;
    }

    public void setExtraH(boolean extraH) {
        this.extraH = extraH;
    }

    public boolean isExtraG() {
        return extraG;
    }

    public String getExtraI() {
        return extraI;
    }

    public void setExtraE(String extraE) {
        this.extraE = extraE;
    }

    public void setExtraF(boolean extraF) {
        this.extraF = extraF;
    }

    public void setExtraK(String extraK) {
        this.extraK = extraK;
    }

    public void setExtraJ(boolean extraJ) {
        this.extraJ = extraJ;
    }

    public boolean isExtraH() {
        return extraH;
    }

    public String getExtraE() {
        return extraE;
    }

    public void setItemA(String itemA) {
        this.itemA = itemA;
    }

    public void setItemB(String itemB) {
        this.itemB = itemB;
    }

    public boolean isExtraF() {
        return extraF;
    }

    public void setItemC(String itemC) {
        this.itemC = itemC;
    }

    public boolean isExtraJ() {
        return extraJ;
    }

    public String getExtraK() {
        return extraK;
    }

    public void setItemE(String itemE) {
        this.itemE = itemE;
    }

    public String getItemA() {
        return itemA;
    }

    public void setItemF(String itemF) {
        this.itemF = itemF;
    }

    public String getItemB() {
        return itemB;
    }

    public void setItemG(String itemG) {
        this.itemG = itemG;
    }

    public String getItemC() {
        return itemC;
    }

    public void setItemH(String itemH) {
        this.itemH = itemH;
    }

    public String getItemE() {
        return itemE;
    }

    public void setItemI(String itemI) {
        this.itemI = itemI;
    }

    public String getItemG() {
        return itemG;
    }

    public void setItemJ(String itemJ) {
        this.itemJ = itemJ;
    }

    public String getItemI() {
        return itemI;
    }

    public void setItemK(String itemK) {
        this.itemK = itemK;
    }

    public String getItemK() {
        return itemK;
    }

    public void setItemL(String itemL) {
        this.itemL = itemL;
    }

    public String getItemL() {
        return itemL;
    }

    public void setItemM(String itemM) {
        this.itemM = itemM;
    }

    public String getItemN() {
        return itemN;
    }

    public void setItemN(String itemN) {
        this.itemN = itemN;
    }

    public String getItemO() {
        return itemO;
    }

    public void setItemO(String itemO) {
        this.itemO = itemO;
    }

    public void setItemP(String itemP) {
        this.itemP = itemP;
    }

    public String getItemQ() {
        return itemQ;
    }

    public void setItemQ(String itemQ) {
        this.itemQ = itemQ;
    }

    public String getItemR() {
        return itemR;
    }

    public void setItemR(String itemR) {
        this.itemR = itemR;
    }

    public String getItemS() {
        return itemS;
    }

    public void setItemS(String itemS) {
        this.itemS = itemS;
    }

    public String getItemT() {
        return itemT;
    }

    public void setItemT(String itemT) {
        this.itemT = itemT;
    }

    public String getItemU() {
        return itemU;
    }

    public void setItemU(String itemU) {
        this.itemU = itemU;
    }

    public String getItemV() {
        return itemV;
    }

    public void setItemV(String itemV) {
        this.itemV = itemV;
    }

    public String getItemW() {
        return itemW;
    }

    public void setItemW(String itemW) {
        this.itemW = itemW;
    }

    public String getItemX() {
        return itemX;
    }
}
