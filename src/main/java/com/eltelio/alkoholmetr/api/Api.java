/*
 * Fetches drink categories, drink lists and mixed drinks from a JSON web service, caches them, and
 * posts new drinks, reporting results and errors through a single ApiListener. Each public
 * download method first checks the AllDtoData cache. If the data is there, it answers the listener
 * at once; if not, it starts a one-off HttpAsyncDownloader carrying an
 * HttpAsyncDownloaderBasicListener. When the transfer ends, that listener dispatches on its call
 * type to the matching parser, which decodes with the shared Gson, stores the result and notifies
 * the listener. initApi sets the language and creates the shared instance that getInstance
 * returns.
 */
package com.eltelio.alkoholmetr.api;

import android.net.Uri;
import android.os.Debug;
import android.text.TextUtils;

import com.eltelio.alkoholmetr.model.AllDtoData;
import com.eltelio.alkoholmetr.model.CategoriesDto;
import com.eltelio.alkoholmetr.model.CategoryDto;
import com.eltelio.alkoholmetr.model.DrinkDto;
import com.eltelio.alkoholmetr.model.DrinksDto;
import com.eltelio.alkoholmetr.model.MixedDrinkDto;
import com.eltelio.alkoholmetr.model.MixedDrinksDto;
import com.eltelio.alkoholmetr.utils.BasicMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class Api
{
    /**
     * Tags each request so the shared completion callback knows which parser to run;
     * PostMixedDrink is handled the same way as PostDrink.
     */
    enum ApiCallType
    {
        Categories,
        Drinks,
        AllDrinks,
        MixedDrinks,
        PostDrink,
        PostMixedDrink
    }

    /**
     * Callbacks come from AsyncTask.onPostExecute on the main thread, or synchronously inside the
     * download call when the data was already cached.
     */
    public interface ApiListener
    {
        void categoriesDownloaded ( List <CategoryDto> categoryDtoList );

        void drinksDownloaded ( List <DrinkDto> drinkDtoList );

        void allDrinksDownloaded ( List <DrinkDto> drinkDtoList );

        void mixedDrinksDownloaded ( List <MixedDrinkDto> mixedDrinkDtoList );

        /**
         * Called for a post once the server answered with a readable body; that body is not parsed
         * or checked.
         */
        void postSuccefull ( );

        /**
         * Codes used here: -1 for a failed transfer or unparsable JSON, -10 for a bad categories
         * answer, and -11 for a bad drinks or all-drinks answer.
         */
        void onError ( BasicMsg msg );
    }

    /**
     * One instance per request, so the call type, category id and search text stay with the
     * request they belong to.
     */
    protected class HttpAsyncDownloaderBasicListener implements HttpAsyncDownloader.HttpDownloadListener
    {
        private ApiCallType _apiCallType;
        /**
         * Only read for Drinks requests; the one-argument constructor sets it to -1.
         */
        private int         _categoryId = 0;
        private String      _search     = null;

        public HttpAsyncDownloaderBasicListener ( ApiCallType type )
        {
            _apiCallType = type;
            _categoryId = -1;
        }

        public HttpAsyncDownloaderBasicListener ( ApiCallType type, int categoryId, String search )
        {
            _apiCallType = type;
            _categoryId = categoryId;
            _search = search;
        }

        @Override
        public void onDownloadComplet ( String response )
        {
            try
            {
                // The outer Api's _listener is read when the reply arrives, so a listener set
                // after the request started is the one that receives it.
                switch(_apiCallType)
                {
                    case AllDrinks: {
                        onAllDrinksDownloaded( response );
                        break;
                    }
                    case Categories:
                    {
                        onCategoriesDownloaded( response );
                        break;
                    }
                    case Drinks:
                    {
                        onDrinksDownloaded( response, _categoryId, _search );
                        break;
                    }
                    case MixedDrinks:
                    {
                        onMixedDrinksDownloaded( response );
                        break;
                    }
                    case PostDrink:
                    case PostMixedDrink:
                    {
                        if( _listener != null )
                            _listener.postSuccefull();
                        break;
                    }
                    default:
                        break;
                }
            }
            catch( JsonParseException e )
            {
                // A body that is not JSON, such as an error page, is reported like a failed transfer.
                onDownloadErr( e.getMessage() );
            }
        }

        @Override
        public void onDownloadErr ( String response )
        {
            if( _listener != null )
                _listener.onError( new BasicMsg( -1, response ) );
        }
    }

    /**
     * The service's address: the system property drinks.service.url where it is set (runs and
     * tests point it at the stand-in on loopback), else the real service. Read by each initApi.
     */
    private final String SERVICE_URL 				= System.getProperty( "drinks.service.url", "https://www.drinks-service.example" );
    /**
     * Callers append the language, so each of these three URLs ends with lang=.
     */
    private final String CATEGORIES_URL 			= SERVICE_URL + "/json-api/categories?lang=";
    private final String DRINKS_URL 				= SERVICE_URL + "/json-api/drinks?lang=";
    private final String MIXED_DRINKS_URL			= SERVICE_URL + "/json-api/mixed-drink?lang=";
    /**
     * Drinks are posted here with the language in the body instead of the query.
     */
    private final String POST_DRINK_URL 			= SERVICE_URL + "/json-api/drink-add";
    private static final String POST_MIXED_DRINK_URL 	= "https://drinks-service.example/json-api/mixed-drink?lang=";

    /**
     * Shared by all instances; Gson is thread-safe and keeps no per-request state.
     */
    private	static final Gson gson = new GsonBuilder().create();

    /**
     * Replaced, not reset, by each initApi, so switching language also drops the cached data and
     * the listener.
     */
    private static 		Api 		sApi 	= null;
    private 			String 		_lang 	= null;
    private 			ApiListener _listener = null;
    /**
     * Cache of downloaded lists; a null from any of its getters is treated as not loaded yet.
     */
    private 			AllDtoData 	_allData = null;

    private Api ( String lang )
    {
        _lang = lang;
        _allData = new AllDtoData();
    }

    public static void initApi ( String lang )
    {
        sApi = new Api(lang);
    }

    /**
     * Without a prior initApi it throws IllegalStateException when a debugger is attached, and
     * otherwise initializes itself with "en".
     */
    public static Api getInstance()
    {
        if( sApi == null )
        {
            if( Debug.isDebuggerConnected() )
                throw new IllegalStateException( "Api wasn init" );
            initApi( "en" );
        }
        return sApi;
    }

    /**
     * Holds one listener at a time; a new one also replaces the old one for replies still in
     * flight.
     */
    public void setListener ( ApiListener listener )
    {
        _listener = listener;
    }

    public void downloadCategories ( )
    {
        if( _allData.getCategories() == null )
        {
            // A new HttpAsyncDownloader is built for every request because an AsyncTask can be
            // executed only once.
            HttpAsyncDownloader http = new HttpAsyncDownloader( CATEGORIES_URL + _lang );
            http.setListener( new HttpAsyncDownloaderBasicListener( ApiCallType.Categories ) );
            http.execute();
        }
        else
        {
            // A cached list is delivered synchronously, before downloadCategories returns.
            if( _listener != null )
                _listener.categoriesDownloaded( _allData.getCategories() );
        }
    }

    /**
     * With lang "en", category 3 and a null search, this gives DRINKS_URL +
     * "en&search=&category=3". The search text is URL-encoded, so "red wine" is sent as
     * "red%20wine".
     */
    private String getDrinksUrl ( int categoryId, String search )
    {
        if( search == null )
            search = "";
        return DRINKS_URL + _lang + "&search=" + Uri.encode( search ) + "&category=" + categoryId;
    }

    public void downloadDrinks ( int categoryId, String search )
    {
        // The cache key is the category id alone, so only the list without a search text is
        // cached, and any search text is sent.
        if( _allData.getDrinks( categoryId ) == null || !TextUtils.isEmpty( search ) )
        {
            // The category id and search text travel with the listener, so the reply is cached
            // under the key of this request.
            HttpAsyncDownloader http = new HttpAsyncDownloader( getDrinksUrl( categoryId, search ) );
            http.setListener( new HttpAsyncDownloaderBasicListener( ApiCallType.Drinks, categoryId, search ) );
            http.execute( );
        }
        else
        {
            if( _listener != null )
                _listener.drinksDownloaded( _allData.getDrinks( categoryId ) );
        }
    }

    public void downloadAllDrinks()
    {
        if( _allData.getAllDrinks() == null )
        {
            // Without search or category parameters, the service returns every drink; this list
            // has its own cache slot, separate from the per-category lists.
            HttpAsyncDownloader http = new HttpAsyncDownloader( DRINKS_URL + _lang );
            http.setListener( new HttpAsyncDownloaderBasicListener( ApiCallType.AllDrinks ) );
            http.execute( );
        }
        else
        {
            if( _listener != null )
                _listener.allDrinksDownloaded( _allData.getAllDrinks() );
        }
    }

    public void downloadMixedDrinks()
    {
        if( _allData.getMixedDrinks() == null )
        {
            HttpAsyncDownloader http = new HttpAsyncDownloader(MIXED_DRINKS_URL + _lang );
            http.setListener( new HttpAsyncDownloaderBasicListener( ApiCallType.MixedDrinks ) );
            http.execute( );
        }
        else
        {
            if( _listener != null )
                _listener.mixedDrinksDownloaded( _allData.getMixedDrinks() );
        }
    }

    /**
     * String.format follows the default locale, which may use a decimal comma, so commas become
     * periods. For example, 40 in a Czech locale gives "40,00", which is sent as "40.00".
     */
    private String getPostDrinkBody( String drinkName, CategoryDto category, double alcohol, double volume )
    {
        // These are key=value pairs joined by &, and only the name is URL-encoded; category must
        // be non-null. For example, "Gin Tonic", 40 and 0.5 give
        // "&name=Gin%20Tonic&alcohol=40.00&size=0.50" after the lang and category pairs.
        String params = "lang=" + _lang;
        params += "&category=" + category.getIdent();
        params += "&name=" + Uri.encode( drinkName );
        params += "&alcohol="+String.format("%.2f", alcohol).replace(',', '.');
        params += "&size="+String.format("%.2f", volume).replace(',', '.');
        return params;
    }

    public void postDrink ( String drinkName, CategoryDto category, double alcohol, double volume )
    {
        // Posts skip the cache check entirely; success reaches postSuccefull and failure reaches
        // onError with code -1.
        HttpAsyncDownloader http = new HttpAsyncDownloader(POST_DRINK_URL, getPostDrinkBody( drinkName, category, alcohol, volume ));
        http.setListener( new HttpAsyncDownloaderBasicListener( ApiCallType.PostDrink ) );
        http.execute( );
    }

    public void postMixedDrink(MixedDrinkDto drink)
    {
    }

    private void onCategoriesDownloaded ( String response )
    {
        // A malformed body throws JsonParseException, which is caught in onDownloadComplet. An
        // empty body gives null, which falls to the error branch with code -10.
        CategoriesDto categories = gson.fromJson( response, CategoriesDto.class );

        // With no listener set, the parsed categories are discarded and not cached either; the
        // drinks parsers below behave the same way.
        if( _listener != null )
        {
            // A result of null or 0 counts as success; any other value, such as 1, is reported as
            // an error.
            if( categories != null && ( categories.getResult() == null || categories.getResult() == 0) )
            {
                _allData.setCategories( categories.getCategoryDtos() );
                _listener.categoriesDownloaded( categories.getCategoryDtos() );
            }
            else
                _listener.onError( new BasicMsg( -10, "Something went wrong for doaloading drinks category" ) );
        }
    }

    private void onDrinksDownloaded ( String response, int categoryId, String search )
    {
        DrinksDto drinks = gson.fromJson( response, DrinksDto.class );
        if( _listener != null )
        {
            // Same null-or-0 success rule as for categories.
            if( drinks != null && (drinks.getResult() == null || drinks.getResult() == 0) ) {
                // Stored under the category id of the request, not any id in the response, unless
                // a search text narrowed it.
                if( TextUtils.isEmpty( search ) )
                    _allData.addDrinks( drinks.getDrinks(), categoryId );
                _listener.drinksDownloaded( drinks.getDrinks() );
            }
            else
                _listener.onError( new BasicMsg( -11, "Something went wrong for doaloading drinks" ) );
        }
    }

    private void onAllDrinksDownloaded ( String response )
    {
        DrinksDto drinks = gson.fromJson( response, DrinksDto.class );
        if( _listener != null )
        {
            if( drinks != null && (drinks.getResult() == null || drinks.getResult() == 0) )
            {
                // Replaces any earlier all-drinks cache with this list.
                _allData.setAllDrinks( drinks.getDrinks() );
                _listener.allDrinksDownloaded( drinks.getDrinks() );
            }
            else
                _listener.onError( new BasicMsg( -11, "Something went wrong for doaloading drinks" ) );
        }
    }

    private void onMixedDrinksDownloaded ( String response )
    {
        // Unlike the other parsers, no result code is checked here, so a reply that parses is
        // always passed on as a list.
        MixedDrinksDto drinks = gson.fromJson( response, MixedDrinksDto.class );

        if( _listener != null )
        {
            // Mixed drinks are never cached. A null list, or an empty body, gives an empty list,
            // so the listener never receives null.
            List <MixedDrinkDto> drinkList = drinks == null ? null : drinks.getDrinks();
            if( drinkList == null )
                drinkList = new ArrayList <MixedDrinkDto>();
            _listener.mixedDrinksDownloaded( drinkList );
        }
    }
}
