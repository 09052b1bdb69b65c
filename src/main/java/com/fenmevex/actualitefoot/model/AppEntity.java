package com.fenmevex.actualitefoot.model;

/**
 * One item of a feed: its title, image URL and link, with the id that DBConfig gives a stored row.
 */
public class AppEntity {

    private int id;
    private String title;
    private String imageURL;
    private String link;

    /**
     * Leaves every field null and the id 0.
     */
    public AppEntity() {
    }

    /**
     * The id stays 0 until setId. StoresTest shows DBConfig returning the row id through getId.
     */
    public AppEntity(String title, String imageURL, String link) {
        this.title = title;
        this.imageURL = imageURL;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
