/*
 * Holds application-wide report, list and banner data in static fields that any code can read,
 * fill or replace, since none is final. The class is abstract and has no members other than
 * fields, so it is never instantiated. It serves only as a namespace for this shared state. Every
 * list starts empty at class load and every bean starts as a fresh instance. Nothing here clears
 * or synchronizes them, and ArrayList is not synchronized, so code on several threads must
 * coordinate access itself.
 */
package nh;

import com.norbemex.manrecharge.model.FundBank;
import com.norbemex.manrecharge.model.PaymentMode;
import com.norbemex.manrecharge.model.ReportDmrBean;
import com.norbemex.manrecharge.model.ReportMainBean;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportStore {

    /**
     * These lists use the raw List type, so the compiler checks no element type. Readers must cast
     * elements to whatever type the filling code stored.
     */
    public static List reportListA = new ArrayList<>();
    public static List reportListB = new ArrayList<>();
    public static List reportListC = new ArrayList<>();
    public static List reportListD = new ArrayList<>();
    public static List reportListE = new ArrayList<>();
    public static List reportListF = new ArrayList<>();
    public static List reportListG = new ArrayList<>();
    public static List reportListH = new ArrayList<>();
    public static List reportListI = new ArrayList<>();
    public static List reportListJ = new ArrayList<>();
    public static List reportListK = new ArrayList<>();
    public static List reportListL = new ArrayList<>();
    public static List reportListM = new ArrayList<>();
    public static List reportListN = new ArrayList<>();
    public static List reportListO = new ArrayList<>();
    public static List reportListP = new ArrayList<>();
    public static List reportListQ = new ArrayList<>();
    public static List reportListR = new ArrayList<>();
    public static List reportListS = new ArrayList<>();
    public static List reportListT = new ArrayList<>();
    public static List reportListU = new ArrayList<>();
    public static List reportListV = new ArrayList<>();
    public static List reportListW = new ArrayList<>();
    public static List reportListX = new ArrayList<>();
    public static List reportListY = new ArrayList<>();
    public static List reportListZ = new ArrayList<>();
    public static List reportListAA = new ArrayList<>();
    public static List reportListAB = new ArrayList<>();
    public static List reportListAC = new ArrayList<>();
    public static List reportListAD = new ArrayList<>();
    public static List reportListAE = new ArrayList<>();
    public static List reportListAF = new ArrayList<>();
    public static List reportListAG = new ArrayList<>();
    public static List reportListAH = new ArrayList<>();
    public static List reportListAI = new ArrayList<>();
    public static List reportListAJ = new ArrayList<>();
    public static List reportListAK = new ArrayList<>();
    public static List reportListAL = new ArrayList<>();
    public static List reportListAM = new ArrayList<>();
    public static List reportListAN = new ArrayList<>();

    /**
     * Single shared beans rather than lists; whoever fills them replaces or mutates the one
     * instance all readers see.
     */
    public static ReportMainBean mainReport = new ReportMainBean();
    public static ReportDmrBean dmrReport = new ReportDmrBean();

    public static List reportListQQ = new ArrayList<>();
    public static List reportListRR = new ArrayList<>();
    public static List reportListSS = new ArrayList<>();
    public static List reportListTT = new ArrayList<>();
    public static List reportListUU = new ArrayList<>();
    public static List ekoBeneficiaryList = new ArrayList<>();
    public static List transferReportList = new ArrayList<>();
    public static List reportListXX = new ArrayList<>();
    public static List ekoBankList = new ArrayList<>();
    public static List reportListZZ = new ArrayList<>();
    public static List reportListA0 = new ArrayList<>();

    /**
     * Further raw lists, again unchecked as to element type and empty until some code fills them.
     */
    public static List lastTenList = new ArrayList<>();
    public static List bannerList = new ArrayList<>();
    public static List banner2List = new ArrayList<>();
    public static List userList = new ArrayList<>();
    public static List historyList = new ArrayList<>();
    public static List packageList = new ArrayList<>();
    public static List billList = new ArrayList<>();
    public static List addInfoList = new ArrayList<>();
    public static List amtInfoList = new ArrayList<>();
    public static List notificationList = new ArrayList<>();
    public static List fundReceivedList = new ArrayList<>();
    /**
     * Only these two lists carry element types, so the compiler rejects anything but PaymentMode
     * or FundBank here.
     */
    public static List<PaymentMode> paymentModeList = new ArrayList<>();
    public static List<FundBank> bankList = new ArrayList<>();

}
