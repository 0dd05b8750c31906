/*
 * Describes one area with its display and buy settings as read from JSON, deriving enums from raw
 * strings on demand. The constructor seeds every derived field with an UNKNOWN value. Each getter
 * replaces that value by parsing the matching string, then returns the cached result. The setter
 * lets callers force the display mode, which skips the layout string entirely.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AreaInfo
{
    public enum ItemDisplayMode {
        IDM_UNKNOWN,
        IDM_VERTICAL,
        IDM_GRID;
    }
    public String id;
    public String title;
    public String description;
    public String image;
    public boolean isReserve;
    public boolean isOrder;
    @Expose
    @SerializedName("actionOrder")
    private String actionOrderAsString;
    private PageInfo.BuyActionType actionOrderAsEnum;
    @Expose
    @SerializedName("actionReserve")
    private String actionReserveAsString;
    private PageInfo.BuyActionType actionReserveAsEnum;
    private ItemDisplayMode itemDisplayMode;
    private String layout;

    /**
     * Passing IDM_UNKNOWN makes the next getItemDisplayMode call derive the mode from layout
     * again.
     */
    public void setItemDiplayMode(ItemDisplayMode probItemDisplayMode) { itemDisplayMode = probItemDisplayMode; }
    public ItemDisplayMode getItemDisplayMode()
    {
        if (itemDisplayMode == ItemDisplayMode.IDM_UNKNOWN){
            // Only the exact text "LIST" gives vertical; null, empty or any other layout falls
            // through to grid.
            if ("LIST".equals(layout))
                itemDisplayMode = ItemDisplayMode.IDM_VERTICAL;
            else
                itemDisplayMode = ItemDisplayMode.IDM_GRID;
        }
        return itemDisplayMode;
    }

    public PageInfo.BuyActionType getActionOrderType()
    {
        // If parsing yields UNKNOWN again, the next call repeats the parse instead of using a
        // cached value.
        if (actionOrderAsEnum == PageInfo.BuyActionType.UNKNOWN)
            actionOrderAsEnum = PageInfo.BuyActionType.byString(actionOrderAsString);
        return actionOrderAsEnum;
    }

    public PageInfo.BuyActionType getActionReserveType()
    {
        if (actionReserveAsEnum == PageInfo.BuyActionType.UNKNOWN)
            actionReserveAsEnum = PageInfo.BuyActionType.byString(actionReserveAsString);
        return actionReserveAsEnum;
    }

    public AreaInfo()
    {
        itemDisplayMode = ItemDisplayMode.IDM_UNKNOWN;
        actionOrderAsEnum = PageInfo.BuyActionType.UNKNOWN;
        actionReserveAsEnum = PageInfo.BuyActionType.UNKNOWN;
    }
    public static class AreaInfoArray extends ArrayList<AreaInfo>
    {
    }
}
