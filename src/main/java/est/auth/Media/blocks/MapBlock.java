/*
 * Reads latitude, longitude and zoom from an element's attributes so a map view can be positioned.
 */
package est.auth.Media.blocks;

import org.jsoup.nodes.Element;

import est.auth.Media.utils.BlockType;

public class MapBlock implements Block{

    private double lat = 0;
    private double lng = 0;
    private int zoom = 0;

    public MapBlock(Element item){
        double lat;
        double lng;
        int zoom = 14;
        // Latitude and longitude are required: a missing or non-numeric value makes parseDouble
        // throw out of the constructor. A bad or absent zoom is caught instead and leaves the
        // default of 14.
        lat = Double.parseDouble(item.attr("lat"));
        lng = Double.parseDouble(item.attr("lng"));
        try{
            zoom = Integer.parseInt(item.attr("zoom"));
        }
        catch (NumberFormatException ex){

        }
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
    }

    @Override
    public BlockType getType() {
        return BlockType.MAP;
    }

    public double getLatitude(){
        return lat;
    }

    public double getLongitude(){
        return lng;
    }

    public int getZoom(){
        return zoom;
    }
}
