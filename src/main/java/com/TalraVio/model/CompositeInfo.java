package com.TalraVio.model;

import java.io.Serializable;

/**
 * Six independent string parts, each null until it is set. This class uses the same
 * serialVersionUID as Comment and CommentDetail. Changing it breaks reading previously serialized
 * objects.
 */
public class CompositeInfo implements Serializable{
    private static final long serialVersionUID = 46543445L;

    private String partA;
    private String partB;
    private String partC;
    private String partD;
    private String partE;
    private String partF;

    public String getPartA() {
        return partA;
    }

    public void setPartA(String partA) {
        this.partA = partA;
    }

    public String getPartB() {
        return partB;
    }

    public void setPartB(String partB) {
        this.partB = partB;
    }

    public String getPartC() {
        return partC;
    }

    public void setPartC(String partC) {
        this.partC = partC;
    }

    public String getPartD() {
        return partD;
    }

    public void setPartD(String partD) {
        this.partD = partD;
    }

    public String getPartE() {
        return partE;
    }

    public void setPartE(String partE) {
        this.partE = partE;
    }

    public String getPartF() {
        return partF;
    }

    public void setPartF(String partF) {
        this.partF = partF;
    }
}
