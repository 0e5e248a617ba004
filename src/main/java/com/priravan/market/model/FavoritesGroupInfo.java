package com.priravan.market.model;

import java.util.List;

import unnamed.Countable;

public class FavoritesGroupInfo implements Countable<FavoritesInfo> {
    private List<FavoritesInfo> favorites;
    private String title;
    private int itemCount;

    public List<FavoritesInfo> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<FavoritesInfo> favorites) {
        this.favorites = favorites;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /** The favourite at a position in this group, or null outside it. */
    public FavoritesInfo getItem(int position) {
        return favorites != null && position >= 0 && position < favorites.size() ? favorites.get(position) : null;
    }

    @Override
    public int count() {
        return itemCount;
    }
}
