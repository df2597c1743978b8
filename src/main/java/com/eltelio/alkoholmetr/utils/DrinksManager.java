/*
 * Keeps the drink list and the categories in static caches that are loaded on first read. The
 * local load parses drinks.json from the app files directory and falls back to the bundled raw
 * resource when that file is missing, empty or unparsable. Either way, transformAllDataForApp
 * fills the caches and then appends the user's custom drinks from customDrinks.json.
 * loadOnlineAllDrinks downloads categories, drinks and mixed drinks one after another, saves them
 * to drinks.json and rebuilds the caches.
 */
package com.eltelio.alkoholmetr.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.eltelio.alkoholmetr.App;
import com.eltelio.alkoholmetr.R;
import com.eltelio.alkoholmetr.api.Api;
import com.eltelio.alkoholmetr.model.BaseDrink;
import com.eltelio.alkoholmetr.model.CategoryDto;
import com.eltelio.alkoholmetr.model.DrinkDto;
import com.eltelio.alkoholmetr.model.MixedDrinkDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrinksManager
    {
    private static ArrayList<BaseDrink> sAllDrinks = null;
	private static List<CategoryDto> sCategories = null;
	private static ArrayList<DrinkDto> sUserCustomDrinks = null;
	private static AllDrinksData sAllOnlineDrinksData = null;

	private static final String DRINKS_DATA_FILE_NAME = "drinks.json";
	private static final String CUSTOM_DRINKS_FILE_NAME = "customDrinks.json";

	private static final Gson gson = new GsonBuilder().create();

    public static ArrayList<BaseDrink> getAllDrinks()
        {
		// Triggers the local load on first use. Both getters share that load, so either one fills
		// both caches.
		if(sAllDrinks == null)
			{
			loadLocalAllDrinks();
			}
        return sAllDrinks;
        }

	public static List<CategoryDto> getCategories()
		{
		if(sCategories == null)
			{
			loadLocalAllDrinks();
			}
		return sCategories;
		}

    public static boolean isBeerCategory(BaseDrink baseDrink)
        {
        // Both overloads compare against the fixed category id 2.
        return baseDrink.getCategory() == 2;
        }

	public static boolean isBeerCategory(CategoryDto categoryDto)
		{
		return categoryDto.getId() == 2;
		}

    /**
     * Scans all drinks in order and returns the first with the given id, or null when none
     * matches.
     */
    public static BaseDrink findDrinkById(int id)
        {
        for (BaseDrink drink : getAllDrinks())
            {
            if (drink.getIdent() == id)
                {
                return drink;
                }
            }
        return null;
        }

	private static int getIdForCustomDrink()
		{
		// Produces negative ids: an empty list gives 0 − 2147483647 = −2147483647, and each later
		// drink gets one more than the last. The caller must make the list non-null first.
		return sUserCustomDrinks.size() - Integer.MAX_VALUE;
		}

	public static void saveUserCustomDrink(DrinkDto newDrink)
		{
		if(sUserCustomDrinks == null)
			{
			sUserCustomDrinks = new ArrayList<>();
			}
		int vyrUniqueId = getIdForCustomDrink();
		newDrink.setIdent(vyrUniqueId);
		sUserCustomDrinks.add(newDrink);
		// The drink also goes into the shared list at once, so it is visible before the file is
		// written.
		sAllDrinks.add(newDrink);
		final File outputFile = new File(App.getAppContext().getFilesDir(), CUSTOM_DRINKS_FILE_NAME);
		try
			{
			outputFile.createNewFile();
			// The whole custom list is rewritten each time. Write failures are dropped, and the
			// drink then exists in memory only.
			AllDrinksData toWrite = new AllDrinksData();
			toWrite._drinksDto = sUserCustomDrinks;
			Utils.writeStrToFile(outputFile, gson.toJson(toWrite));
			}
		catch (Exception e)
			{
			}
		}

	private static void loadUserCustomDrinks()
		{
		final File inputFile = new File(App.getAppContext().getFilesDir(), CUSTOM_DRINKS_FILE_NAME);
		if(inputFile.exists())
			{
			String inputStr = Utils.loadStrFromFile(inputFile);
			if(inputStr == null || inputStr.isEmpty())
				{
				// The empty file goes first, or the reload would find it again and never end.
				inputFile.delete();
				loadPrefiledData();
				}
			else
				{
				// Custom drinks are appended after the base drinks, and the custom list is rebuilt
				// from the same file content.
				AllDrinksData customDrinks = gson.fromJson(inputStr, AllDrinksData.class);
				sAllDrinks.addAll(customDrinks._drinksDto);
				sUserCustomDrinks = new ArrayList<>(customDrinks._drinksDto);
				}
			}
		}


    public static void deleteLocalDrinksDatabase()
        {
		File datafile = new File(App.getAppContext().getFilesDir(), DRINKS_DATA_FILE_NAME);
		if(datafile.exists())
			{
			datafile.delete();
			}
        }

    private static void loadLocalAllDrinks()
        {
		final File dataFile = new File(App.getAppContext().getFilesDir(), DRINKS_DATA_FILE_NAME);
		// A missing, empty or unparsable data file all end in the bundled data.
		if(!dataFile.exists() )
			{
			loadPrefiledData();
			}
		else
			{
			String allData = Utils.loadStrFromFile(dataFile);
			if(allData == null || allData.isEmpty())
				{
				loadPrefiledData();
				}
			else
				{
				try
					{
					AllDrinksData alldata = gson.fromJson(allData, AllDrinksData.class);

					transformAllDataForApp(alldata);
					}
				catch (Exception e)
					{
					// The unparsable file is deleted so that later loads go straight to the
					// bundled data instead of failing again.
					deleteLocalDrinksDatabase();
					loadPrefiledData();
					}
				}
			}
        }

	private static void transformAllDataForApp(AllDrinksData alldata)
		{

		// An existing list is cleared and refilled rather than replaced, so callers holding the
		// list from getAllDrinks see the new content.
		if(sAllDrinks == null)
			{
			int capacity = 0;
			if(alldata._drinksDto != null )
				{
				capacity += alldata._drinksDto.size();
				}

			if(alldata._mixedDrinksDto != null )
				{
				capacity += alldata._mixedDrinksDto.size();
				}
			// The list is presized for the base drinks only, and it grows when custom drinks are
			// appended later.
			sAllDrinks = new ArrayList<>(capacity);
			}
		else
			{
			sAllDrinks.clear();
			}

		if(alldata._drinksDto != null )
			{
			sAllDrinks.addAll(alldata._drinksDto);
			}
		if(alldata._mixedDrinksDto != null )
			{
			sAllDrinks.addAll(alldata._mixedDrinksDto);
			}

		sCategories = alldata._categories;

		loadUserCustomDrinks();
		}

	public static void loadOnlineAllDrinks()
		{
		// A fresh container collects each part as its callback arrives.
		sAllOnlineDrinksData = new AllDrinksData();
		Api.getInstance().setListener(new Api.ApiListener()
														{
														@Override
														public void categoriesDownloaded(List<CategoryDto> categoryDtoList)
															{
															sAllOnlineDrinksData._categories = categoryDtoList;
															// Categories take effect right away, while the drink
															// list changes only once the mixed drinks arrive.
															sCategories = categoryDtoList;
															// Each callback starts the next download, so the
															// order is categories, then all drinks, then mixed
															// drinks.
															Api.getInstance().downloadAllDrinks();
															}

														@Override
														public void allDrinksDownloaded(List<DrinkDto> drinkDtoList)
															{
															sAllOnlineDrinksData._drinksDto = drinkDtoList;
															Api.getInstance().downloadMixedDrinks();
															}

														@Override
														public void drinksDownloaded(List<DrinkDto> drinkDtos)
															{
															}

														@Override
														public void mixedDrinksDownloaded(List<MixedDrinkDto> drinkDtoList)
															{
															sAllOnlineDrinksData._mixedDrinksDto = drinkDtoList;
															saveAllDrinksToFile(sAllOnlineDrinksData);
															transformAllDataForApp(sAllOnlineDrinksData);
															}

														@Override
														public void postSuccefull()
															{

															}

														@Override
														public void onError(BasicMsg error)
															{
															// Any failed step falls back to the local load,
															// which rebuilds the caches from the saved file or
															// the bundled data.
															loadLocalAllDrinks();
															}
														});
		Api.getInstance().downloadCategories();
		}

	private static void saveAllDrinksToFile(AllDrinksData allDrinksData)
		{
		final File outputFile = new File(App.getAppContext().getFilesDir(), DRINKS_DATA_FILE_NAME);
		try
			{
			outputFile.createNewFile();
			Utils.writeStrToFile(outputFile, gson.toJson(allDrinksData));
			}
		catch (Exception e)
			{
			}
		}

    private static void loadPrefiledData()
        {
		Resources res = App.getAppContext().getResources();
		Configuration conf = res.getConfiguration();
		PreferenceTool.ApiLang lang = PreferenceTool.getInstance().getApiLang();
		if(lang == PreferenceTool.ApiLang.Undefined)
			{
			lang = App.getApiLangByLocale();
			}


		// The locale of the resources is switched to the chosen API language only while the raw
		// resource is read, so the drinks file for that language is picked. The locale is then
		// restored.
		Locale newLang = new Locale(lang.toString());
		Locale backUplang = conf.locale;
		conf.locale = newLang;
		res.updateConfiguration(conf, null);
		String souresString = Utils.loadStringFromRawResource(res, R.raw.drinks);
		conf.locale = backUplang;
		res.updateConfiguration(conf, null);
		try
			{
			// Parse failures are ignored and leave the caches as they were.
			AllDrinksData alldata = gson.fromJson(souresString , AllDrinksData.class);

			transformAllDataForApp(alldata);
			}
		catch (Exception e)
			{
			}
        }

	/**
	 * Gson maps these field names directly to the JSON keys, for both the data files and the
	 * bundled resource.
	 */
	static public class AllDrinksData implements Serializable
		{
		List<CategoryDto> _categories;
		List<DrinkDto> _drinksDto;
		List<MixedDrinkDto> _mixedDrinksDto;
		}

	public static String getCategoryName(Integer categoryId)
		{
		if(categoryId == null)
			{
			return "";
			}
		else
			{
			// Expects the categories to be loaded already. Returns an empty string for a null id
			// or when no category matches.
			for (CategoryDto mcc : sCategories )
				{
				if(mcc.getId() == categoryId)
					{
					return mcc.getName();
					}
				}
			}
		return "";
		}
	}
