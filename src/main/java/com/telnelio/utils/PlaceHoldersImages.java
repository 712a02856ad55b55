/*
 * Maps a position index to a placeholder drawable for grid or list layouts, using two five-slot
 * arrays filled in the constructor.
 */
package com.telnelio.utils;

import com.telnelio.R;

public class PlaceHoldersImages {

    /**
     * Slot 4 reuses drawable 1, so positions 0 and 4 give the same image.
     */
    private int[] arrayPlaceholdersGrid = new int[5];
    private int[] arrayPlaceholdersList = new int[5];

    public PlaceHoldersImages() {
        arrayPlaceholdersGrid[0] = R.drawable.grid_place_holder_1;
        arrayPlaceholdersGrid[1] = R.drawable.grid_place_holder_2;
        arrayPlaceholdersGrid[2] = R.drawable.grid_place_holder_3;
        arrayPlaceholdersGrid[3] = R.drawable.grid_place_holder_4;
        arrayPlaceholdersGrid[4] = R.drawable.grid_place_holder_1;

        arrayPlaceholdersList[0] = R.drawable.list_place_holder_1;
        arrayPlaceholdersList[1] = R.drawable.list_place_holder_2;
        arrayPlaceholdersList[2] = R.drawable.list_place_holder_3;
        arrayPlaceholdersList[3] = R.drawable.list_place_holder_4;
        arrayPlaceholdersList[4] = R.drawable.list_place_holder_1;
    }

    /**
     * position must lie in 0..4, since no wrapping is done here; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getGridPlaceholderImage(int position){
        return arrayPlaceholdersGrid[position];
    }

    public int getListPlaceholderImage(int position){
        return arrayPlaceholdersList[position];
    }

}
