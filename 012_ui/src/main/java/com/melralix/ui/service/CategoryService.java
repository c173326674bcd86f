package com.melralix.ui.service;

/**
 * Provides the categories.
 * 
 */
public interface CategoryService
{
  /**
   * Gets the categories.
   * 
   * @return the categories
   */
  public String getCategories();
}
