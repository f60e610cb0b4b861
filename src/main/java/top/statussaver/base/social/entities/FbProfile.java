/*
 * Gson fills these private fields by name from the Graph API JSON, so their names must match the
 * requested fields. The image URL is nested as picture, then data, then url.
 */
package top.statussaver.base.social.entities;

/**
 * The Facebook profile as the Graph API's "me" request returns it (read with Gson).
 */
public class FbProfile {

    private String id;

    private String name;

    private String gender;

    private String email;

    private Picture picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Mirrors the picture object, whose image URL sits one level deeper under data.
     */
    public static class Picture {

        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
